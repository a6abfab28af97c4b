/*
 * Immutable key and value string pair, equal when both strings are equal.
 */
package app.pelvotia;

import kotlin.jvm.internal.Intrinsics;

public final class SmartLibParam {

    public final String key;
    public final String value;

    public SmartLibParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SmartLibParam)) return false;
        SmartLibParam otherParam = (SmartLibParam) other;
        return Intrinsics.areEqual(this.key, otherParam.key)
                && Intrinsics.areEqual(this.value, otherParam.value);
    }

    public final int hashCode() {
        // Key hash times 31 plus value hash; for example, hashes 2 and 5 give 67.
        return (this.key.hashCode() * 31) + this.value.hashCode();
    }

    public final String toString() {
        return "SmartLibParam(key=" + this.key + ", value=" + this.value + ")";
    }
}
