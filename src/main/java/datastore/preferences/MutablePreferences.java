/*
 * Holds preference values in a map keyed by PreferencesKey. Reads pass straight through, while set
 * calls checkMutable first, so once the frozen flag is true every write throws
 * IllegalStateException. Equality and hashing depend on the map alone, and toString lists the
 * entries through EntryFormatter.
 */
package datastore.preferences;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Preferences backed by a map; once frozen, every mutation throws.
 */
public final class MutablePreferences extends Preferences {
    public final Map preferences;
    public final AtomicBoolean frozen;

    public MutablePreferences(boolean frozen, Map preferencesMap) {
        super();
        this.preferences = preferencesMap;
        this.frozen = new AtomicBoolean(frozen);
    }

    public final Object get(PreferencesKey key) {
        return this.preferences.get(key);
    }

    public final void set(PreferencesKey key, Object obj) {
        checkMutable();
        Map map = this.preferences;
        // A null value removes the key instead of storing null, so a later get returns null either
        // way.
        if (obj == null) {
            checkMutable();
            map.remove(key);
            return;
        }
        // A Set is stored as a read-only set built from the given one, so callers of get cannot
        // change the stored value through it.
        if (obj instanceof Set) {
            Set set = CollectionsKt.toSet((Iterable) obj);
            obj = Collections.unmodifiableSet(set);
        }
        map.put(key, obj);
    }

    public final void checkMutable() {
        if (this.frozen.get()) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.".toString());
        }
    }

    public MutablePreferences(boolean z) {
        this(z, new LinkedHashMap());
    }

    @Override
    public final boolean equals(Object other) {
        // The frozen flag takes no part, so a frozen and a mutable instance with the same entries
        // are equal.
        return (other instanceof MutablePreferences) && Intrinsics.areEqual(this.preferences, ((MutablePreferences) other).preferences);
    }

    @Override
    public final int hashCode() {
        return this.preferences.hashCode();
    }

    @Override
    public final String toString() {
        // Limit -1 lists every entry, one per line between brace lines; a single entry a = 1 gives
        // "{", "  a = 1" and "}" on three lines.
        return CollectionsKt.joinToString(this.preferences.entrySet(), ",\n", "{\n", "\n}", -1, "...", EntryFormatter.formatter);
    }
}
