/*
 * Immutable description of one playable stream: its URL, an integer video type, optional DRM
 * settings, optional SmartLib metadata and an optional start position. Only url is required, and
 * the constructor rejects a null url. drm, smartLibMetadata and initialPosition may be null.
 * equals and hashCode cover all five fields, so two instances built from equal parts compare and
 * hash alike.
 */
package app.pelvotia;

import kotlin.jvm.internal.Intrinsics;

public final class MediaUrl {

    public final String url;
    public final int videoType;
    public final DrmInfo drm;

    public final SmartLibMetadata smartLibMetadata;

    public final Long initialPosition;

    public MediaUrl(String url, int videoType, DrmInfo drm, SmartLibMetadata smartLibMetadata, Long initialPosition) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.videoType = videoType;
        this.drm = drm;
        this.smartLibMetadata = smartLibMetadata;
        this.initialPosition = initialPosition;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MediaUrl)) return false;
        MediaUrl otherUrl = (MediaUrl) other;
        if (!Intrinsics.areEqual(this.url, otherUrl.url)) {
            return false;
        }
        // videoType is an int, so it is compared by value rather than through the null-aware
        // check.
        if (this.videoType != otherUrl.videoType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.drm, otherUrl.drm)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.smartLibMetadata, otherUrl.smartLibMetadata)) {
            return false;
        }
        return Intrinsics.areEqual(this.initialPosition, otherUrl.initialPosition);
    }

    /**
     * Combines the fields in declaration order with multiplier 31, and a null optional field adds
     * 0. For example, a url hash of 1, videoType 2 and three nulls give 1 → 33 → 1023 → 31713 →
     * 983103.
     */
    public final int hashCode() {
        int result = this.url.hashCode();
        result = Integer.hashCode(this.videoType) + result * 31;
        DrmInfo drm = this.drm;
        result = result * 31 + (drm == null ? 0 : drm.hashCode());
        SmartLibMetadata metadata = this.smartLibMetadata;
        result = result * 31 + (metadata == null ? 0 : metadata.hashCode());
        Long initialPosition = this.initialPosition;
        return result * 31 + (initialPosition != null ? initialPosition.hashCode() : 0);
    }

    public final String toString() {
        return "MediaUrl(url=" + this.url + ", videoType=" + this.videoType + ", drm=" + this.drm + ", smartLibMetadata=" + this.smartLibMetadata + ", initialPosition=" + this.initialPosition + ")";
    }
}
