/*
 * Runs ImageFilters on small solid bitmaps with native graphics and compares chosen pixels against
 * hand-worked RGB values. One test covers per-pixel effects, one the 3x3 kernels with edge pixels
 * repeated, and one the rounded-corner cut; each also checks that the source bitmap is unchanged.
 */
package com.fenrano.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFiltersTest {
    private final ImageFilters filters = new ImageFilters();

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Allows one step per channel for rounding in the filter arithmetic; on failure the message
     * gives the channels actually found.
     */
    private static void assertRgb(int red, int green, int blue, int color) {
        String message = "got " + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color);
        assertEquals(message, red, Color.red(color), 1);
        assertEquals(message, green, Color.green(color), 1);
        assertEquals(message, blue, Color.blue(color), 1);
    }

    @Test
    public void pixelEffectsComputeEachPixelAndLeaveTheSourceAlone() {
        int color = Color.rgb(100, 150, 200);
        Bitmap src = filled(4, 3, color);
        // 100+80=180, 150+80=230, and 200+80=280 is clamped to 255.
        assertRgb(180, 230, 255, filters.applyBrightnessEffect(src, 80).getPixel(3, 2));
        // Each channel drops to a multiple of 64: 100 to 64, 150 to 128, 200 to 192.
        assertRgb(64, 128, 192, filters.applyDecreaseColorDepthEffect(src, 64).getPixel(0, 0));
        assertRgb(48, 193, 255, filters.applyContrastEffect(src, 70).getPixel(1, 1));
        assertRgb(152, 190, 223, filters.applyGammaEffect(src, 1.8, 1.8, 1.8).getPixel(2, 1));
        // 0.299*100 + 0.587*150 + 0.114*200 = 140.75, which rounds to 141.
        assertRgb(141, 141, 141, filters.applyGreyscaleEffect(src).getPixel(0, 2));
        assertRgb(0, 100, 200, filters.applySaturationFilter(src, 1).getPixel(1, 0));
        assertRgb(156, 147, 142, filters.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12).getPixel(3, 0));
        // ANDing with yellow 0xFFFFFF00 keeps red and green and clears blue: 100, 150, 0.
        assertRgb(100, 150, 0, filters.applyShadingFilter(src, 0XFFFFFF00).getPixel(2, 2));
        Bitmap tinted = filters.applyTintEffect(src, 100);
        assertRgb(200, 100, 183, tinted.getPixel(0, 1));
        // The result is a new bitmap of the same 4x3 size, and the source pixel keeps its colour.
        assertNotSame(src, tinted);
        assertEquals(4, tinted.getWidth());
        assertEquals(3, tinted.getHeight());
        assertEquals(color, src.getPixel(3, 2));
    }

    @Test
    public void kernelsWeighTheNeighboursAndRepeatTheEdge() {
        // grey 100 with one pixel of 110 in the middle
        Bitmap src = filled(3, 3, Color.rgb(100, 100, 100));
        src.setPixel(1, 1, Color.rgb(110, 110, 110));
        Bitmap blur = filters.applyGaussianBlurEffect(src);
        // The 1-2-1 kernel over 16 at the middle gives (4*110 + 12*100)/16 = 102.5, so 103. At the
        // corner, the bright pixel counts once: (15*100 + 110)/16 = 100.6, so 101.
        assertRgb(103, 103, 103, blur.getPixel(1, 1));
        assertRgb(101, 101, 101, blur.getPixel(0, 0));
        Bitmap meanRemoval = filters.applyMeanRemovalEffect(src);
        // Nine times the centre minus the eight neighbours: 990 - 800 = 190 in the middle, and 900
        // - (700 + 110) = 90 at the repeated-edge corner.
        assertRgb(190, 190, 190, meanRemoval.getPixel(1, 1));
        assertRgb(90, 90, 90, meanRemoval.getPixel(0, 0));
        assertRgb(167, 167, 167, filters.applyEmbossEffect(src).getPixel(1, 1));
        assertRgb(109, 109, 109, filters.applySmoothEffect(src, 100).getPixel(1, 1));
        // The source still holds 110 in the middle.
        assertEquals(Color.rgb(110, 110, 110), src.getPixel(1, 1));
    }

    @Test
    public void roundCornersAreCutTransparent() {
        // A 15 px radius on a 40x40 square clears the corners' alpha, while the centre and the
        // middle of the top edge stay opaque red.
        Bitmap rounded = filters.applyRoundCornerEffect(filled(40, 40, Color.RED), 15);
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(0, Color.alpha(rounded.getPixel(39, 39)));
        assertEquals(Color.RED, rounded.getPixel(20, 20));
        assertEquals(Color.RED, rounded.getPixel(20, 0));
    }
}
