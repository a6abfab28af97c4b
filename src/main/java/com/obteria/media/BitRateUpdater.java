/*
 * Runnable that asks the engine's fingerprint view, when present, to lay itself out again;
 * requestLayout belongs on the UI thread.
 */
package com.obteria.media;

/**
 * On the UI thread after a bitrate change: lays the fingerprint view out again over the video.
 */
class BitRateUpdater implements Runnable {

    private final PlayerEngine_Obteria engine;

    BitRateUpdater(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (engine.fingerPrintView != null) {
            engine.fingerPrintView.requestLayout();
        }
    }
}
