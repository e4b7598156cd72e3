package com.fenrano.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Photo effects. Each one returns a new bitmap and leaves the one it is given as it was; alpha is
 * kept.
 */
public class ImageFilters {

    private interface PixelEffect {
        int apply(int color);
    }

    // applies the effect to every pixel
    private static Bitmap eachPixel(Bitmap src, PixelEffect effect) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = effect.apply(pixels[i]);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int rgb(int color, double red, double green, double blue) {
        return Color.argb(Color.alpha(color), clamp(red), clamp(green), clamp(blue));
    }

    private static double luminance(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    /**
     * Convolves with a 3x3 kernel: each channel is the weighted sum of its neighbours, divided by
     * factor, plus offset. Pixels past the edge repeat the edge.
     */
    private static Bitmap convolve(Bitmap src, double[][] kernel, double factor, double offset) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] result = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double red = 0, green = 0, blue = 0;
                for (int ky = 0; ky < 3; ky++) {
                    for (int kx = 0; kx < 3; kx++) {
                        int px = Math.max(0, Math.min(width - 1, x + kx - 1));
                        int py = Math.max(0, Math.min(height - 1, y + ky - 1));
                        int color = pixels[py * width + px];
                        red += Color.red(color) * kernel[ky][kx];
                        green += Color.green(color) * kernel[ky][kx];
                        blue += Color.blue(color) * kernel[ky][kx];
                    }
                }
                result[y * width + x] = rgb(pixels[y * width + x], red / factor + offset, green / factor + offset, blue / factor + offset);
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }

    // adds value to each channel
    public Bitmap applyBrightnessEffect(Bitmap src, final int value) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                return rgb(c, Color.red(c) + value, Color.green(c) + value, Color.blue(c) + value);
            }
        });
    }

    // rounds each channel down to a multiple of bitOffset
    public Bitmap applyDecreaseColorDepthEffect(Bitmap src, final int bitOffset) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                return rgb(c, Color.red(c) / bitOffset * bitOffset, Color.green(c) / bitOffset * bitOffset, Color.blue(c) / bitOffset * bitOffset);
            }
        });
    }

    // moves each channel away from the middle grey by ((100 + value) / 100)^2
    public Bitmap applyContrastEffect(Bitmap src, double value) {
        final double contrast = Math.pow((100 + value) / 100, 2);
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                return rgb(c, (Color.red(c) - 127.5) * contrast + 127.5, (Color.green(c) - 127.5) * contrast + 127.5, (Color.blue(c) - 127.5) * contrast + 127.5);
            }
        });
    }

    public Bitmap applyEmbossEffect(Bitmap src) {
        return convolve(src, new double[][]{{-1, 0, -1}, {0, 4, 0}, {-1, 0, -1}}, 1, 127);
    }

    public Bitmap applyGaussianBlurEffect(Bitmap src) {
        return convolve(src, new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}}, 16, 0);
    }

    // raises each channel to the power 1 / gamma of its own colour
    public Bitmap applyGammaEffect(Bitmap src, final double red, final double green, final double blue) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                return rgb(c, 255 * Math.pow(Color.red(c) / 255.0, 1 / red), 255 * Math.pow(Color.green(c) / 255.0, 1 / green), 255 * Math.pow(Color.blue(c) / 255.0, 1 / blue));
            }
        });
    }

    public Bitmap applyGreyscaleEffect(Bitmap src) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                double grey = luminance(c);
                return rgb(c, grey, grey, grey);
            }
        });
    }

    public Bitmap applyMeanRemovalEffect(Bitmap src) {
        return convolve(src, new double[][]{{-1, -1, -1}, {-1, 9, -1}, {-1, -1, -1}}, 1, 0);
    }

    // cuts the corners round with the given radius, leaving them transparent
    public Bitmap applyRoundCornerEffect(Bitmap src, float round) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), round, round, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return result;
    }

    // level 0 keeps the colours; each level adds the pixel's own saturation once more
    public Bitmap applySaturationFilter(Bitmap src, final int level) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                float[] hsv = new float[3];
                Color.colorToHSV(c, hsv);
                hsv[1] = Math.min(1f, hsv[1] * (1 + level));
                return Color.HSVToColor(Color.alpha(c), hsv);
            }
        });
    }

    // greyscale, then each channel raised by depth times its own weight
    public Bitmap applySepiaToningEffect(Bitmap src, final int depth, final double red, final double green, final double blue) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                double grey = luminance(c);
                return rgb(c, grey + depth * red, grey + depth * green, grey + depth * blue);
            }
        });
    }

    // averages each pixel with its neighbours, the pixel itself weighing value
    public Bitmap applySmoothEffect(Bitmap src, double value) {
        return convolve(src, new double[][]{{1, 1, 1}, {1, value, 1}, {1, 1, 1}}, value + 8, 0);
    }

    // keeps of each pixel only the bits of the shading colour
    public Bitmap applyShadingFilter(Bitmap src, final int shadingColor) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                return c & shadingColor;
            }
        });
    }

    // turns each pixel's hue by degree degrees
    public Bitmap applyTintEffect(Bitmap src, final int degree) {
        return eachPixel(src, new PixelEffect() {
            @Override
            public int apply(int c) {
                float[] hsv = new float[3];
                Color.colorToHSV(c, hsv);
                hsv[0] = (hsv[0] + degree) % 360;
                return Color.HSVToColor(Color.alpha(c), hsv);
            }
        });
    }
}
