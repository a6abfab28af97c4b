/*
 * On start, the engine's playback state becomes 1, the value ErrorListener resets to 0, before the
 * callbacks learn that playback began.
 */
package com.obteria.media;

/**
 * Playback started: told to the engine's callbacks.
 */
class StartedListener implements ObteriaAndroidPlayerAPI.OnStartedListener {

    private final PlayerEngine_Obteria engine;

    StartedListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void onStarted(ObteriaAndroidPlayerAPI player) {
        engine.playbackState = 1;
        engine.callbacks.onPlayerEngineVideoStart();
    }
}
