/*
 * Tells three gestures apart from raw screen coordinates: a move past the touch slop drags the
 * view through its translation, a hold past the long-press timeout without that move fires
 * longPressclick, and a release with neither fires onClick. The start translation of the last drag
 * is kept in static fields shared by every instance.
 */
package com.fenrano.object;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener of one photo slot: a drag moves the photo by translation, a long press that does
 * not move reports longPressclick and a tap reports onClick, each with the slot's view id.
 */
public class Touch implements View.OnTouchListener {
    // the translation the dragged photo had before the last drag, read by Undo
    public static float mLastMotionX, mLastMotionY;
    private final int id;
    private final int touchSlop;
    private final Handler handler = new Handler();
    private onItemLongClick listener;
    private float downX, downY, startX, startY;
    private boolean dragging, longPressed;
    /**
     * Posted on ACTION_DOWN and removed when a drag starts or on up or cancel, so it runs only
     * while the finger is held without passing the slop.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null)
                listener.longPressclick(id);
        }
    };

    public Touch(Context context, int id) {
        this.id = id;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void getInterfaceData(onItemLongClick listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, because translating the view moves its own coordinate frame
                // under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = v.getTranslationX();
                startY = v.getTranslationY();
                dragging = false;
                longPressed = false;
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // Once the long press has fired, moving no longer starts a drag.
                if (!dragging && !longPressed && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    handler.removeCallbacks(longPress);
                    // Static, so only the most recent drag of any slot is remembered.
                    mLastMotionX = startX;
                    mLastMotionY = startY;
                }
                if (dragging) {
                    // Translation is the start plus the whole offset since ACTION_DOWN, so the
                    // photo follows the finger from where it began.
                    v.setTranslationX(startX + dx);
                    v.setTranslationY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (!dragging && !longPressed && listener != null)
                    listener.onClick(id);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    public interface onItemLongClick {
        void longPressclick(int id);

        void onClick(int id);
    }
}
