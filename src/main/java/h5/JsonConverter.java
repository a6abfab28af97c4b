/*
 * convert stores a value and build turns it into a Gson tree, using a new Gson each time. Calling
 * build before convert yields a JSON null.
 */
package h5;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Converts an object to its JSON tree.
 */
public final class JsonConverter {
    private Object value;

    public JsonConverter convert(Object value) {
        this.value = value;
        return this;
    }

    public JsonElement build() {
        return new Gson().toJsonTree(value);
    }
}
