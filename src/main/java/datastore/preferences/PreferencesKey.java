/*
 * A key identified only by its name string: two keys with the same name are equal, hash alike and
 * print as that name.
 */
package datastore.preferences;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesKey {
    public final String name;

    public PreferencesKey(String name) {
        this.name = name;
    }

    public boolean equals(Object other) {
        return (other instanceof PreferencesKey) && Intrinsics.areEqual(this.name, ((PreferencesKey) other).name);
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return this.name;
    }
}
