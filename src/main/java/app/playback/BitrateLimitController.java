/*
 * Pairs a fixed bitrate limit with a mutable list of formats that the holders of one controller
 * share.
 */
package app.playback;

import androidx.media3.common.Format;

import java.util.ArrayList;

/**
 * Shared state of the bitrate-limited track selections: the formats they must skip.
 */
public final class BitrateLimitController {
    public final int limit;
    /**
     * The list starts empty and is shared by reference. The field is final, so only the list's
     * contents can change, never the list itself.
     */
    public final ArrayList<Format> excludedFormats = new ArrayList<>();

    public BitrateLimitController(int limit) {
        this.limit = limit;
    }
}
