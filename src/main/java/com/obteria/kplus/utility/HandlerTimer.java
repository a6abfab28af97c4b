/*
 * Repeating timer on the main thread. start posts the runnable at once, and each run gives the
 * listener an increasing tick count and reposts itself after interval milliseconds while the timer
 * is started. stop cancels the pending run and resets the count, so the next start begins again at
 * 1.
 */
package com.obteria.kplus.utility;

import android.os.Handler;
import android.os.Looper;

public class HandlerTimer {
    private Handler mHandler;
    /**
     * Milliseconds, passed to postDelayed between ticks.
     */
    private int interval;
    private OnTickListener onTickListener;
    private boolean isStarted = false;
    private int tickCount = 0;

    public HandlerTimer(int interval, OnTickListener onTickListener) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.interval = interval;
        this.onTickListener = onTickListener;
    }

    public void start() {
        if (!isStarted) {
            mHandler.post(mRunnable);
            isStarted = true;
        }
    }

    public void stop() {
        if (isStarted) {
            mHandler.removeCallbacks(mRunnable);
            isStarted = false;
            tickCount = 0;
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (onTickListener != null) {
                // Pre-increment makes the first tick 1, then 2, 3 and so on.
                onTickListener.onTick(++tickCount);
            }
            // If the listener calls stop inside onTick, isStarted is already false here and
            // nothing is reposted.
            if (isStarted) {
                mHandler.postDelayed(mRunnable, interval);
            }
        }
    };

    public interface OnTickListener {
        void onTick(int tick);
    }
}
