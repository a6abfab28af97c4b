/*
 * Formats one preferences map entry as a single text line, through the shared formatter instance
 * that MutablePreferences.toString uses.
 */
package datastore.preferences;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EntryFormatter extends Lambda<CharSequence> implements Function1<Map.Entry<? extends PreferencesKey, ? extends Object>, CharSequence> {
    public static final EntryFormatter formatter = new EntryFormatter(1);

    public EntryFormatter(int i) {
        super(i);
    }

    @Override
    public final CharSequence invoke(Map.Entry<? extends PreferencesKey, ? extends Object> entry) {
        Map.Entry<? extends PreferencesKey, ? extends Object> entry2 = entry;
        // Two-space indent, then the key's name and the value joined by " = "; key theme with
        // value dark gives "  theme = dark", and a null value prints as null.
        return "  " + entry2.getKey().name + " = " + entry2.getValue();
    }
}
