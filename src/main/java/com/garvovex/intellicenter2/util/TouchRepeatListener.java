package com.garvovex.intellicenter2.util;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * a class, that can be used as a TouchListener on any view (e.g. a Button).
 * It cyclically runs a clickListener, emulating keyboard-like behaviour. First
 * click is fired immediately, next one after the initialInterval, and subsequent
 * ones after the repeatInterval.
 *
 * <p>Interval is scheduled after the onClick completes, so it has to run fast.
 * If it runs slow, it does not generate skipped onClicks.
 */
public class TouchRepeatListener implements View.OnTouchListener {

    /**
     * Binds to the creating thread's Looper, so the listener must be built on a thread that has
     * one.
     */
    private final Handler handler = new Handler();

    private final int initialInterval;
    private final int repeatInterval;
    private final View.OnClickListener clickListener;
    private View targetView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (targetView == null) {
                return;
            }

            // Remove any pending repeat calls
            handler.removeCallbacksAndMessages(targetView);
            // The next run is posted before onClick, so the interval includes onClick's own time;
            // each run replaces the pending one, so a slow onClick never queues extra clicks.
            handler.postAtTime(this,
                    targetView,
                    SystemClock.uptimeMillis() + repeatInterval);
            clickListener.onClick(targetView);
        }
    };

    /**
     * @param initialInterval The interval after first click event.
     * @param repeatInterval The interval after second and subsequent click events.
     * @param clickListener The OnClickListener, that will be called
     *                      periodically.
     */
    public TouchRepeatListener(int initialInterval,
                               int repeatInterval,
                               View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null runnable");
        }
        if (initialInterval < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.initialInterval = initialInterval;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                targetView = view;
                handler.removeCallbacks(handlerRunnable);
                handler.postAtTime(handlerRunnable,
                        targetView,
                            SystemClock.uptimeMillis() + initialInterval);
                clickListener.onClick(view);
                // Consuming ACTION_DOWN keeps the following UP and CANCEL events coming to this
                // listener.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Runs are posted with targetView as token; if it is already null, every pending
                // callback on this handler is removed.
                handler.removeCallbacksAndMessages(targetView);
                targetView = null;
                return true;
        }
        return false;
    }
}
