/*
 * Adds up running time as spans measured with SystemClock.elapsedRealtime, which keeps counting
 * during deep sleep and does not change with the wall clock. pause closes the current span into
 * elapsedBeforePause, resume opens a new one, and stop closes the last span.
 */
package com.obteria.kplus.analytics;

import android.os.SystemClock;

/**
 * Measures watch time: running time between start and stop, leaving out paused spans.
 */
public class StopWatch {

    private long startTime = 0;
    private long elapsedBeforePause = 0;
    private boolean running = false;
    private boolean paused = false;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        // Resets the total, so calling start again discards the time counted so far.
        elapsedBeforePause = 0;
        running = true;
        paused = false;
    }

    public void stop() {
        if (running && !paused) {
            elapsedBeforePause += SystemClock.elapsedRealtime() - startTime;
        }
        running = false;
        paused = false;
    }

    public void pause() {
        if (running && !paused) {
            elapsedBeforePause += SystemClock.elapsedRealtime() - startTime;
            paused = true;
        }
    }

    public void resume() {
        // Ignored after stop, because running is then false; only start begins counting again.
        if (running && paused) {
            startTime = SystemClock.elapsedRealtime();
            paused = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Example: start at 0 ms, pause at 5000, resume at 8000, read at 10000 gives 5000 + 2000 =
     * 7000 ms, which is 7 s and 0 min, both truncated.
     */
    private long getElapsedTimeMillis() {
        long elapsed = elapsedBeforePause;
        if (running && !paused) {
            elapsed += SystemClock.elapsedRealtime() - startTime;
        }
        return elapsed;
    }

    public long getElapsedTimeSecs() {
        return getElapsedTimeMillis() / 1000;
    }

    public long getElapsedTimeMin() {
        return getElapsedTimeMillis() / 60000;
    }
}
