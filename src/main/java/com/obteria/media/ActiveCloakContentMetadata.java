/*
 * Holds the protection, stream format, bitrates and offered audio and subtitle languages found for
 * one piece of content, fixed once built. Only code in the same package can construct it. The
 * getters return the very list objects passed to the constructor, so a caller that changes a
 * returned list changes this object too.
 */
package com.obteria.media;

import java.util.List;

/**
 * What a content's manifest tells: its protection, stream type, bitrates and the audio and
 * subtitle languages it offers.
 */
public class ActiveCloakContentMetadata {

    /** How the content's media is protected. */
    public enum ActiveCloakDrmType { NONE, AES_128, SAMPLE_AES }

    private final ActiveCloakDrmType drmType;
    private final ActiveCloakUrlType urlType;
    /**
     * Kept exactly as passed in, in the caller's order, with no sorting or copying done here.
     */
    private final List<Long> bitrates;
    private final List<ActiveCloakLocaleOption> audioOptions;
    private final List<ActiveCloakLocaleOption> subtitleOptions;

    ActiveCloakContentMetadata(ActiveCloakDrmType drmType, ActiveCloakUrlType urlType, List<Long> bitrates,
                               List<ActiveCloakLocaleOption> audioOptions, List<ActiveCloakLocaleOption> subtitleOptions) {
        this.drmType = drmType;
        this.urlType = urlType;
        this.bitrates = bitrates;
        this.audioOptions = audioOptions;
        this.subtitleOptions = subtitleOptions;
    }

    public ActiveCloakDrmType getDrmType() {
        return drmType;
    }

    public ActiveCloakUrlType getUrlType() {
        return urlType;
    }

    public List<Long> getBitrates() {
        return bitrates;
    }

    public List<ActiveCloakLocaleOption> getAudioOptions() {
        return audioOptions;
    }

    public List<ActiveCloakLocaleOption> getSubtitleOptions() {
        return subtitleOptions;
    }
}
