/*
 * Immutable record of a chip id, a unique address, three state objects from app.ipc and three
 * lists, with value equality over all eight fields. equals compares the fields in declaration
 * order with null-aware equality and stops at the first mismatch. hashCode folds the same fields,
 * so equal instances hash alike.
 */
package app.pelvotia;

import java.util.List;

import app.ipc.Marker;
import app.ipc.Placeholder;
import app.ipc.Token;

import kotlin.jvm.internal.Intrinsics;

public final class CasInfo {

    public final String chipId;
    public final String uniqueAddress;
    public final Token networkState;
    public final Marker activationState;
    public final Placeholder versionInfo;
    /**
     * The lists are stored by reference as given, so equality uses each list's own
     * element-by-element comparison.
     */
    public final List soids;
    public final List soidLabels;
    public final List classes;

    public CasInfo(String chipId, String uniqueAddress, Token networkState, Marker activationState, Placeholder versionInfo, List soids, List soidLabels, List classes) {
        this.chipId = chipId;
        this.uniqueAddress = uniqueAddress;
        this.networkState = networkState;
        this.activationState = activationState;
        this.versionInfo = versionInfo;
        this.soids = soids;
        this.soidLabels = soidLabels;
        this.classes = classes;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CasInfo)) return false;
        CasInfo otherCas = (CasInfo) other;
        if (!Intrinsics.areEqual(this.chipId, otherCas.chipId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.uniqueAddress, otherCas.uniqueAddress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.networkState, otherCas.networkState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activationState, otherCas.activationState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionInfo, otherCas.versionInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.soids, otherCas.soids)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.soidLabels, otherCas.soidLabels)) {
            return false;
        }
        return Intrinsics.areEqual(this.classes, otherCas.classes);
    }

    public final int hashCode() {
        // A null field contributes 0, so an instance with all eight fields null hashes to 0.
        // Otherwise each step multiplies the running total by 31 before adding the next field, and
        // int overflow simply wraps.
        int result = this.chipId == null ? 0 : this.chipId.hashCode();
        result = result * 31 + (this.uniqueAddress == null ? 0 : this.uniqueAddress.hashCode());
        result = result * 31 + (this.networkState == null ? 0 : this.networkState.hashCode());
        result = result * 31 + (this.activationState == null ? 0 : this.activationState.hashCode());
        result = result * 31 + (this.versionInfo == null ? 0 : this.versionInfo.hashCode());
        result = result * 31 + (this.soids == null ? 0 : this.soids.hashCode());
        result = result * 31 + (this.soidLabels == null ? 0 : this.soidLabels.hashCode());
        return result * 31 + (this.classes == null ? 0 : this.classes.hashCode());
    }

    public final String toString() {
        // The text starts with the prefix CASInfo, spelled differently from the class name.
        return "CASInfo(chipId=" + this.chipId + ", uniqueAddress=" + this.uniqueAddress + ", networkState=" + this.networkState + ", activationState=" + this.activationState + ", versionInfo=" + this.versionInfo + ", soids=" + this.soids + ", soidLabels=" + this.soidLabels + ", classes=" + this.classes + ")";
    }
}
