/*
 * The bitmap is scaled to fit and centred in imageRect, and window, in the same view coordinates,
 * marks the crop. ACTION_DOWN picks a handle, later moves shift or resize window clamped to
 * imageRect, and a pinch rescales it about its centre. getCroppedImage maps window back to bitmap
 * pixels; setImageBitmap and any size change both reset window to its default.
 */
package com.fenrano.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture, fitted to the view, under a crop window. A drag inside the window moves it, a
 * drag at an edge or a corner resizes it, and with multi-touch a pinch scales it; the window stays
 * on the picture.
 */
public class CropImageView extends View {
    public enum Guidelines {OFF, ON}

    /**
     * Edge bits combine for corners, e.g. LEFT | TOP = 3; MOVE is never combined with them, and 0
     * means the touch grabbed nothing.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Given in dp and turned into pixels: at density 2, a 48 px grab distance and an 80 px
     * smallest window side.
     */
    private final float touchRadius, minSize;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.OFF;
    private boolean multiTouch;
    private int handle;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 40 * density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Each side scales by the pinch factor, capped at the picture's size and floored
                // at minSize: a 200 px wide window and factor 1.5 become 300 px, a half width of
                // 150.
                float halfWidth = Math.max(minSize, Math.min(imageRect.width(), window.width() * factor)) / 2;
                float halfHeight = Math.max(minSize, Math.min(imageRect.height(), window.height() * factor)) / 2;
                // The arguments read the old centre before set runs, so the window grows or
                // shrinks about its centre.
                window.set(window.centerX() - halfWidth, window.centerY() - halfHeight, window.centerX() + halfWidth, window.centerY() + halfHeight);
                // the scaled window is shifted back onto the picture
                window.offset(Math.max(0, imageRect.left - window.left) + Math.min(0, imageRect.right - window.right),
                        Math.max(0, imageRect.top - window.top) + Math.min(0, imageRect.bottom - window.bottom));
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouch) {
        this.multiTouch = multiTouch;
    }

    // the part of the picture inside the crop window, at the picture's own resolution
    public Bitmap getCroppedImage() {
        // One factor serves both axes because the fit keeps the aspect ratio: a 2000 px wide
        // bitmap shown 500 px wide gives 4, so a window edge 60 px in from imageRect.left starts
        // at bitmap x 240.
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((window.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((window.top - imageRect.top) * scale));
        // Width and height are cut so the rectangle ends inside the bitmap, and are at least 1, as
        // createBitmap needs a positive size.
        int width = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(window.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(window.height() * scale)));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    // fits the picture in the view and sets the window to its middle 80 per cent
    private void layoutImage() {
        // Called from both setImageBitmap and onSizeChanged; it waits for a bitmap and a non-zero
        // size, so whichever comes last does the layout.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        // For a 1000x1600 view and a 2000x1000 bitmap, scale is min(0.5, 1.6) = 0.5: the picture
        // is 1000x500 from y 550, and the inset window 800x400.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        window.set(imageRect);
        window.inset(width / 10, height / 10);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        canvas.drawBitmap(bitmap, null, imageRect, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands darken the picture outside the window; the letterbox around imageRect is left
        // as it is.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, paint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        if (multiTouch) {
            scaleDetector.onTouchEvent(event);
            // While two fingers are down or a pinch runs, handle is cleared, so once one finger is
            // left its moves do nothing until the next ACTION_DOWN.
            if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                handle = 0;
                return true;
            }
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = handleAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are updated on every single-pointer event, so each move applies
                // only the step since the previous event.
                drag(x - lastX, y - lastY);
                break;
            default:
                handle = 0;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    // the edges near the point, MOVE inside the window, 0 elsewhere
    private int handleAt(float x, float y) {
        // Edge bands reach touchRadius beyond the window on both sides; left is tried before right
        // and top before bottom, so a window narrower than twice the radius resizes from its left
        // or top.
        int edges = 0;
        boolean alongX = x > window.left - touchRadius && x < window.right + touchRadius;
        boolean alongY = y > window.top - touchRadius && y < window.bottom + touchRadius;
        if (alongY && Math.abs(x - window.left) < touchRadius)
            edges |= LEFT;
        else if (alongY && Math.abs(x - window.right) < touchRadius)
            edges |= RIGHT;
        if (alongX && Math.abs(y - window.top) < touchRadius)
            edges |= TOP;
        else if (alongX && Math.abs(y - window.bottom) < touchRadius)
            edges |= BOTTOM;
        // MOVE only when no edge is near, so a touch just inside an edge resizes rather than
        // moves.
        if (edges == 0 && window.contains(x, y))
            edges = MOVE;
        return edges;
    }

    private void drag(float dx, float dy) {
        if (handle == MOVE) {
            // The step is clamped so the window stops at the picture's border: with 10 px to spare
            // on the right, dx 30 moves it 10.
            window.offset(Math.max(imageRect.left - window.left, Math.min(dx, imageRect.right - window.right)),
                    Math.max(imageRect.top - window.top, Math.min(dy, imageRect.bottom - window.bottom)));
        } else {
            if ((handle & LEFT) != 0)
                window.left = Math.max(imageRect.left, Math.min(window.left + dx, window.right - minSize));
            if ((handle & RIGHT) != 0)
                window.right = Math.min(imageRect.right, Math.max(window.right + dx, window.left + minSize));
            if ((handle & TOP) != 0)
                window.top = Math.max(imageRect.top, Math.min(window.top + dy, window.bottom - minSize));
            if ((handle & BOTTOM) != 0)
                window.bottom = Math.min(imageRect.bottom, Math.max(window.bottom + dy, window.top + minSize));
        }
        invalidate();
    }
}
