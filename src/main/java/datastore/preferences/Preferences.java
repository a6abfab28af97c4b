package datastore.preferences;

/**
 * The base of the preference maps (MutablePreferences).
 */
public abstract class Preferences {
}
