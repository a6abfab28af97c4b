package app.segments;

import java.net.URL;

/**
 * Immutable holder for one segment's position, location and length.
 */
public final class MediaSegment {
    public final int index;
    public final URL url;
    public final long duration;

    public MediaSegment(int index, URL url, long duration) {
        this.index = index;
        this.url = url;
        this.duration = duration;
    }
}
