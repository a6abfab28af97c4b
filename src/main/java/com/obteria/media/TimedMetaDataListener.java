/*
 * Passes each timed metadata object from the player to the engine's callbacks untouched; the
 * player instance itself is not forwarded.
 */
package com.obteria.media;

/**
 * Timed metadata of the stream: handed to the engine's callbacks.
 */
class TimedMetaDataListener implements ObteriaAndroidPlayerAPI.OnTimedMetaDataListener {

    private final PlayerEngine_Obteria engine;

    TimedMetaDataListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void OnTimedMetaData(ObteriaAndroidPlayerAPI player, Object data) {
        engine.callbacks.onPlayerEngineTimedMetaDataUpdated(data);
    }
}
