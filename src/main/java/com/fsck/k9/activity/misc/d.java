/*
 * Filters flings down to long, fast, mostly horizontal swipes. Rightward swipes are reported as
 * onFling and leftward ones as onFlingBack.
 */
package com.fsck.k9.activity.misc;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Reports mostly horizontal flings of enough distance and speed. */
public class d extends GestureDetector.SimpleOnGestureListener {
    /**
     * These limits are in density-independent pixels and are scaled by the screen density in
     * onFling. At density 2 a swipe must cover 240 px at 400 px per second and drift at most 500
     * px vertically.
     */
    private static final float MIN_DISTANCE_DP = 120;
    private static final float MAX_OFF_PATH_DP = 250;
    private static final float MIN_VELOCITY_DP = 200;

    public interface a_2 {
        void onFling(MotionEvent e1, MotionEvent e2);
        void onFlingBack(MotionEvent e1, MotionEvent e2);
    }

    private final a_2 listener;
    private final float density;

    public d(Context context, a_2 listener) {
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may be null. Then nothing is reported, and false marks the fling as
        // unhandled.
        if (listener == null || e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dy) > MAX_OFF_PATH_DP * density || Math.abs(dy) > Math.abs(dx)
                || Math.abs(dx) < MIN_DISTANCE_DP * density
                || Math.abs(velocityX) < MIN_VELOCITY_DP * density) {
            return false;
        }
        if (dx > 0) {
            listener.onFling(e1, e2);
        } else {
            listener.onFlingBack(e1, e2);
        }
        return true;
    }
}
