/*
 * Value type holding a thumbnail's id, source URI, bitrate, tile grid counts, start time and
 * duration in milliseconds, and image width and height. Equality, hashing and the text form all
 * cover the same nine fields, so two descriptions built from equal values act as the same key in
 * hash-based maps and sets.
 */
package app.pelvotia;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailDescription {
    public final String thumbnailId;
    public final Uri uri;
    public final int bitrate;
    /**
     * Tile counts are stored as given, with no check for zero or negative values.
     */
    public final int tileCountHorizontal;
    public final int tileCountVertical;
    public final long startTimeMs;
    public final long durationMs;
    public final int imageWidth;
    public final int imageHeight;

    /**
     * No argument is checked; thumbnailId and uri must be non-null if instances are hashed,
     * because hashCode calls their hashCode directly.
     */
    public ThumbnailDescription(String thumbnailId, Uri uri, int bitrate, int tileCountHorizontal, int tileCountVertical, long startTimeMs, long durationMs, int imageWidth, int imageHeight) {
        this.thumbnailId = thumbnailId;
        this.uri = uri;
        this.bitrate = bitrate;
        this.tileCountHorizontal = tileCountHorizontal;
        this.tileCountVertical = tileCountVertical;
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false; thumbnailId
     * and uri go through Intrinsics.areEqual, which treats two nulls as equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThumbnailDescription)) {
            return false;
        }
        ThumbnailDescription thumbnailDescription = (ThumbnailDescription) obj;
        if (!Intrinsics.areEqual(this.thumbnailId, thumbnailDescription.thumbnailId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.uri, thumbnailDescription.uri)) {
            return false;
        }
        if (this.bitrate != thumbnailDescription.bitrate) {
            return false;
        }
        if (this.tileCountHorizontal != thumbnailDescription.tileCountHorizontal) {
            return false;
        }
        if (this.tileCountVertical != thumbnailDescription.tileCountVertical) {
            return false;
        }
        if (this.startTimeMs != thumbnailDescription.startTimeMs) {
            return false;
        }
        if (this.durationMs != thumbnailDescription.durationMs) {
            return false;
        }
        if (this.imageWidth != thumbnailDescription.imageWidth) {
            return false;
        }
        return this.imageHeight == thumbnailDescription.imageHeight;
    }

    public final int hashCode() {
        // Each step adds the next field's hash to the running result and multiplies by 31, and the
        // last field is added without a multiply; int overflow simply wraps. Integer.hashCode is
        // the value itself, and Long.hashCode folds the high and low 32 bits together with XOR.
        // Example: if the result after uri is R, a bitrate of 500 gives (500 + R) * 31.
        int result = this.thumbnailId.hashCode() * 31;
        result = (this.uri.hashCode() + result) * 31;
        result = (Integer.hashCode(this.bitrate) + result) * 31;
        result = (Integer.hashCode(this.tileCountHorizontal) + result) * 31;
        result = (Integer.hashCode(this.tileCountVertical) + result) * 31;
        result = (Long.hashCode(this.startTimeMs) + result) * 31;
        result = (Long.hashCode(this.durationMs) + result) * 31;
        result = (Integer.hashCode(this.imageWidth) + result) * 31;
        return Integer.hashCode(this.imageHeight) + result;
    }

    public final String toString() {
        String id = this.thumbnailId;
        Uri uri = this.uri;
        int bitrate = this.bitrate;
        int tilesHorizontal = this.tileCountHorizontal;
        int tilesVertical = this.tileCountVertical;
        long start = this.startTimeMs;
        long duration = this.durationMs;
        int width = this.imageWidth;
        int height = this.imageHeight;
        // The id appears under the label id rather than thumbnailId; every other label matches its
        // field name.
        StringBuilder sb = new StringBuilder("ThumbnailDescription(id=");
        sb.append(id);
        sb.append(", uri=");
        sb.append(uri);
        sb.append(", bitrate=");
        sb.append(bitrate);
        sb.append(", tileCountHorizontal=");
        sb.append(tilesHorizontal);
        sb.append(", tileCountVertical=");
        sb.append(tilesVertical);
        sb.append(", startTimeMs=");
        sb.append(start);
        sb.append(", durationMs=");
        sb.append(duration);
        sb.append(", imageWidth=");
        sb.append(width);
        sb.append(", imageHeight=");
        sb.append(height);
        sb.append(")");
        return sb.toString();
    }
}
