/*
 * Holds two fixed package collections for the app list; both are empty and immutable as written.
 */
package apps;

import java.util.Collection;
import java.util.Collections;

/**
 * Packages the app list always shows (even system apps) and never shows.
 */
public final class AppLists {
    public static final Collection<String> allowed = Collections.emptyList();
    public static final Collection<String> blocked = Collections.emptyList();

    private AppLists() {}
}
