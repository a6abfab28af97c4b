/*
 * Routes player errors to the engine: the playback state is reset to 0 first, then the callbacks
 * get the player's what and extra codes unchanged.
 */
package com.obteria.media;

/**
 * A playback error (the player's code and the server's): handed to the engine's callbacks.
 */
class ErrorListener implements ObteriaAndroidPlayerAPI.OnErrorListener {

    private final PlayerEngine_Obteria engine;

    ErrorListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public boolean onError(ObteriaAndroidPlayerAPI player, int what, int extra) {
        engine.playbackState = 0;
        engine.callbacks.onPlayerEngineVideoError(what, extra);
        // Returning true tells the player the error was handled here.
        return true;
    }
}
