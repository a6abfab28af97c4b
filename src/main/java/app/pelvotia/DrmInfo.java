/*
 * Immutable value naming a DRM system, a license URL and optional custom data, compared over all
 * three fields with null-aware equality.
 */
package app.pelvotia;

import kotlin.jvm.internal.Intrinsics;

public final class DrmInfo {

    public final String system;
    public final String laurl;
    public final String customData;

    public DrmInfo(String system, String laurl, String customData) {
        this.system = system;
        this.laurl = laurl;
        this.customData = customData;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DrmInfo)) return false;
        DrmInfo otherDrm = (DrmInfo) other;
        if (!Intrinsics.areEqual(this.system, otherDrm.system)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.laurl, otherDrm.laurl)) {
            return false;
        }
        return Intrinsics.areEqual(this.customData, otherDrm.customData);
    }

    /**
     * system and laurl are hashed directly, while a null customData contributes 0. For example,
     * hashes 2, 3 and null give (2*31+3)*31 = 2015.
     */
    public final int hashCode() {
        int result = this.system.hashCode() * 31;
        result = (result + this.laurl.hashCode()) * 31;
        String custom = this.customData;
        return result + (custom == null ? 0 : custom.hashCode());
    }

    public final String toString() {
        return "DrmInfo(system=" + this.system + ", laurl=" + this.laurl + ", customData=" + this.customData + ")";
    }
}
