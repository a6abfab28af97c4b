/*
 * Immutable record of one watch-next entry: its type, title, poster art URL, asset id, position,
 * duration, asset type, content owner URL and expiry time. Equality covers all nine fields. equals
 * compares them in declaration order and stops at the first difference. Primitives are compared
 * directly and strings with null-aware equality.
 */
package app.pelvotia;

import kotlin.jvm.internal.Intrinsics;

public final class WatchNextAsset {
    public final int watchNextType;
    public final String title;

    public final String posterArtUrl;
    public final String assetId;
    /**
     * position, duration and expiryTime are stored exactly as given; nothing here checks their
     * range or unit.
     */
    public final int position;
    public final int duration;
    public final int assetType;
    public final String contentOwnerUrl;
    public final long expiryTime;

    public WatchNextAsset(int watchNextType, String title, String posterArtUrl, String assetId, int position, int duration, int assetType, String contentOwnerUrl, long expiryTime) {
        this.watchNextType = watchNextType;
        this.title = title;
        this.posterArtUrl = posterArtUrl;
        this.assetId = assetId;
        this.position = position;
        this.duration = duration;
        this.assetType = assetType;
        this.contentOwnerUrl = contentOwnerUrl;
        this.expiryTime = expiryTime;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WatchNextAsset)) return false;
        WatchNextAsset otherAsset = (WatchNextAsset) other;
        if (this.watchNextType != otherAsset.watchNextType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, otherAsset.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.posterArtUrl, otherAsset.posterArtUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.assetId, otherAsset.assetId)) {
            return false;
        }
        if (this.position != otherAsset.position) {
            return false;
        }
        if (this.duration != otherAsset.duration) {
            return false;
        }
        if (this.assetType != otherAsset.assetType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentOwnerUrl, otherAsset.contentOwnerUrl)) {
            return false;
        }
        return this.expiryTime == otherAsset.expiryTime;
    }

    /**
     * A nine-step fold with multiplier 31. Each int goes through Integer.hashCode, which returns
     * the value itself. The fold ends with the expiry's Long hash, which XORs its high and low 32
     * bits. For example, an expiry of 5 contributes 5, while 4294967296 (2^32) contributes 1.
     */
    public final int hashCode() {
        int result = Integer.hashCode(this.watchNextType) * 31;
        result = (result + this.title.hashCode()) * 31;
        result = (result + this.posterArtUrl.hashCode()) * 31;
        result = (result + this.assetId.hashCode()) * 31;
        result = (Integer.hashCode(this.position) + result) * 31;
        result = (Integer.hashCode(this.duration) + result) * 31;
        result = (Integer.hashCode(this.assetType) + result) * 31;
        result = (result + this.contentOwnerUrl.hashCode()) * 31;
        return Long.hashCode(this.expiryTime) + result;
    }

    public final String toString() {
        return "WatchNextAsset(watchNextType=" + this.watchNextType + ", title=" + this.title + ", posterArtUrl=" + this.posterArtUrl + ", assetId=" + this.assetId + ", position=" + this.position + ", duration=" + this.duration + ", assetType=" + this.assetType + ", contentOwnerUrl=" + this.contentOwnerUrl + ", expiryTime=" + this.expiryTime + ")";
    }
}
