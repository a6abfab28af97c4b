/*
 * On prepare, the engine is marked prepared and given its live status and duration, and any
 * pending seek is applied before start so playback begins there.
 */
package com.obteria.media;

/**
 * The player is prepared: the engine learns the duration and whether the stream is live, seeks to the position asked for before, and starts playing.
 */
class PreparedListener implements ObteriaAndroidPlayerAPI.OnPreparedListener {

    private final PlayerEngine_Obteria engine;

    PreparedListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public void onPrepared(ObteriaAndroidPlayerAPI player) {
        engine.prepared = true;
        engine.live = player.isLive() == 1;
        engine.duration = player.getDuration();
        engine.callbacks.onPlayerEngineDurationChanged(engine.duration);
        // Only positive positions count as pending; resetting to -1 keeps a later prepare from
        // seeking again.
        if (engine.pendingSeekPosition > 0) {
            player.seekTo(engine.pendingSeekPosition);
            engine.pendingSeekPosition = -1;
        }
        player.start();
    }
}
