/*
 * On playback completion, sets the engine's playbackState to 0 before telling its callbacks, so
 * code run by the callbacks already sees the reset value.
 */
package com.obteria.media;

/**
 * The content played to its end: told to the engine's callbacks.
 */
class CompletionListener implements ObteriaAndroidPlayerAPI.OnCompletionListener {

    private final PlayerEngine_Obteria engine;

    CompletionListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void onCompletion(ObteriaAndroidPlayerAPI player) {
        engine.playbackState = 0;
        engine.callbacks.onPlayerEngineVideoCompleted();
    }
}
