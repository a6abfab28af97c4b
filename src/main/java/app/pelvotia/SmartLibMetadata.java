/*
 * Immutable pair of SmartLib custom parameters and an optional ssaiEnabled flag, compared by list
 * contents and flag value.
 */
package app.pelvotia;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SmartLibMetadata {

    public final List params;

    public final Boolean ssaiEnabled;

    /**
     * The given list is kept by reference, not copied.
     */
    public SmartLibMetadata(ArrayList list, Boolean bool) {
        this.params = list;
        this.ssaiEnabled = bool;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SmartLibMetadata)) return false;
        SmartLibMetadata otherMetadata = (SmartLibMetadata) other;
        if (!Intrinsics.areEqual(this.params, otherMetadata.params)) {
            return false;
        }
        return Intrinsics.areEqual(this.ssaiEnabled, otherMetadata.ssaiEnabled);
    }

    public final int hashCode() {
        // A null ssaiEnabled adds 0. For example, an empty list (hash 1) with null gives 31, and
        // with Boolean.TRUE gives 31 + 1231 = 1262.
        int hash = this.params.hashCode() * 31;
        Boolean bool = this.ssaiEnabled;
        return hash + (bool == null ? 0 : bool.hashCode());
    }

    public final String toString() {
        return "SmartLibMetadata(params=" + this.params + ", ssaiEnabled=" + this.ssaiEnabled + ")";
    }
}
