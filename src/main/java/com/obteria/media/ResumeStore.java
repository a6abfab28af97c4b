/*
 * In-memory singleton that maps a content URL to a position in milliseconds; nothing is persisted,
 * and the synchronized methods let threads share it.
 */
package com.obteria.media;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last position (ms) of local contents by url, for the process' lifetime.
 */
class ResumeStore {

    private static final ResumeStore INSTANCE = new ResumeStore();
    private final Map<String, Float> positions = new HashMap<>();

    static ResumeStore getInstance() {
        return INSTANCE;
    }

    synchronized void savePosition(String url, float positionMsec) {
        positions.put(url, positionMsec);
    }

    synchronized float getPosition(String url) {
        Float position = positions.get(url);
        // An unknown URL reads as 0, so playback starts from the beginning.
        return position == null ? 0f : position;
    }
}
