/*
 * Draws a grey full circle with a coloured arc whose sweep is progress degrees. incrementProgress
 * lengthens the arc, and startSpinning makes onDraw turn the arc's start and schedule its own next
 * frame.
 */
package com.fenrano.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel with a filled arc: incrementProgress grows the arc, startSpinning turns it while the
 * wheel is shown.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 starts the arc at twelve.
     */
    private int startAngle = -90;
    private boolean spinning;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.rgb(0, 150, 136));
    }

    // grows the arc by the given number of degrees, up to the full circle
    public void incrementProgress(int amount) {
        progress = Math.min(360, progress + amount);
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and bounds is inset by it so the ring stays
        // inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, startAngle, progress, false, barPaint);
        // Each frame turns the start 8 degrees and redraws after 16 ms, about 45 frames a turn;
        // once the view is hidden the loop stops rescheduling.
        if (spinning && isShown()) {
            startAngle = (startAngle + 8) % 360;
            postInvalidateDelayed(16);
        }
    }
}
