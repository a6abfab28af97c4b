/*
 * Translates the player's info codes into engine calls. Buffering start and end and multiple audio
 * or subtitle streams go straight to the callbacks, while a bitrate change goes through the engine
 * itself.
 */
package com.obteria.media;

/**
 * Player information: buffering, bitrate changes and several audio or subtitle streams, told to the engine.
 */
class InfoListener implements ObteriaAndroidPlayerAPI.OnInfoListener {

    /**
     * These alias the player's own codes, so the switch labels are compile-time constants that
     * match what the player sends.
     */
    static final int INFO_BUFFERING_START = ObteriaAndroidPlayerAPI.MEDIA_INFO_BUFFERING_START;
    static final int INFO_BUFFERING_END = ObteriaAndroidPlayerAPI.MEDIA_INFO_BUFFERING_END;
    static final int INFO_BITRATE_CHANGED = ObteriaAndroidPlayerAPI.MEDIA_INFO_NEW_BITRATE;
    static final int INFO_MULTIPLE_AUDIO_STREAMS = ObteriaAndroidPlayerAPI.MEDIA_INFO_MULTIPLE_AUDIO_DETECTED;
    static final int INFO_MULTIPLE_SUBTITLE_STREAMS = ObteriaAndroidPlayerAPI.MEDIA_INFO_SUBTITLE_DETECTED;

    private final PlayerEngine_Obteria engine;

    InfoListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public boolean onInfo(ObteriaAndroidPlayerAPI player, int what, int extra, Object arg) {
        switch (what) {
            case INFO_BUFFERING_START:
                engine.callbacks.onPlayerEngineBufferingStart();
                break;
            case INFO_BUFFERING_END:
                engine.callbacks.onPlayerEngineBufferingEnd();
                break;
            case INFO_BITRATE_CHANGED:
                // The engine receives the extra value as is.
                engine.onBitRateChanged(extra);
                break;
            case INFO_MULTIPLE_AUDIO_STREAMS:
                engine.callbacks.onPlayerEngineMultipleAudioStreams();
                break;
            case INFO_MULTIPLE_SUBTITLE_STREAMS:
                engine.callbacks.onPlayerEngineMultipleSubtitleStreams();
                break;
            default:
                // Unknown codes return false so the player treats them as not handled; every
                // listed code returns true.
                return false;
        }
        return true;
    }
}
