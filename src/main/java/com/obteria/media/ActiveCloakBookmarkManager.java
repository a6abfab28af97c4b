/*
 * A content key maps to a single position in milliseconds, and the implementation decides how it
 * is stored.
 */
package com.obteria.media;

/**
 * Saves and gives back the playback position (ms) of a content under a key, so playback can
 * resume there.
 */
public interface ActiveCloakBookmarkManager {
    long getBookmark(String key);

    void setBookmark(String key, long positionMsec);
}
