/*
 * Serializes a StateChangeValue into a JSON tree with a private default Gson, then strips "br",
 * "ps" and "aob" when they hold -1, which marks a field to leave out.
 */
package nl.wellaria.qualityofservice.object;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class StateChangeValueSerializer implements JsonSerializer<StateChangeValue> {
    private final Gson gson = new Gson();

    @Override
    public JsonElement serialize(final StateChangeValue stateChangeValue, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject stateChangeJson = gson.toJsonTree(stateChangeValue).getAsJsonObject();
        // Only an exact -1 removes a property: 0 or any other negative value, for example -2, is
        // still written.
        if (stateChangeValue.getBr() == -1L) {
            stateChangeJson.remove("br");
        }
        if (stateChangeValue.getPs() == -1) {
            stateChangeJson.remove("ps");
        }
        if (stateChangeValue.getAob() == -1L) {
            stateChangeJson.remove("aob");
        }
        return stateChangeJson;
    }

}
