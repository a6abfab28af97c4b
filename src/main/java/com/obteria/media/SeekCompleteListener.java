/*
 * When a seek finishes, the position the player reports at that moment is passed to the engine's
 * callbacks as the result of the seek.
 */
package com.obteria.media;

/**
 * A seek is done: the new position goes to the engine's callbacks.
 */
class SeekCompleteListener implements ObteriaAndroidPlayerAPI.OnSeekCompleteListener {

    private final PlayerEngine_Obteria engine;

    SeekCompleteListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void onSeekComplete(ObteriaAndroidPlayerAPI player) {
        engine.callbacks.onPlayerEngineSeekCompleted(player.getCurrentPosition());
    }
}
