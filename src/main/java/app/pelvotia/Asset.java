/*
 * Immutable value holding an asset's id, title, image and type strings. equals compares the four
 * fields in declaration order and returns false at the first mismatch, and two null fields count
 * as equal.
 */
package app.pelvotia;

import kotlin.jvm.internal.Intrinsics;

public final class Asset {

    public final String id;
    public final String title;

    public final String image;

    public final String type;

    public Asset(String assetId, String title, String image, String videoType) {
        this.id = assetId;
        this.title = title;
        this.image = image;
        this.type = videoType;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Asset)) return false;
        Asset otherAsset = (Asset) other;
        if (!Intrinsics.areEqual(this.id, otherAsset.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, otherAsset.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.image, otherAsset.image)) {
            return false;
        }
        return Intrinsics.areEqual(this.type, otherAsset.type);
    }

    /**
     * Folds the four field hashes with multiplier 31. For example, field hashes 1, 2, 3 and 4 give
     * ((1*31+2)*31+3)*31+4 = 31810.
     */
    public final int hashCode() {
        int result = this.id.hashCode() * 31;
        result = (result + this.title.hashCode()) * 31;
        result = (result + this.image.hashCode()) * 31;
        return this.type.hashCode() + result;
    }

    public final String toString() {
        return "Asset(id=" + this.id + ", title=" + this.title + ", image=" + this.image + ", type=" + this.type + ")";
    }
}
