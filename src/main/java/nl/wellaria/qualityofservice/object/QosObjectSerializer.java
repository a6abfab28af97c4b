/*
 * Serializes a QosObject into a JSON tree with a private default Gson and drops the "psd" property
 * whenever its value is zero or negative, so only positive values are written.
 */
package nl.wellaria.qualityofservice.object;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class QosObjectSerializer implements JsonSerializer<QosObject> {
    private final Gson gson = new Gson();

    @Override
    public JsonElement serialize(final QosObject qosObject, final Type typeOfSrc, final JsonSerializationContext context) {
        // Using the passed context here would re-enter this serializer if it is registered for
        // QosObject, so a separate Gson builds the tree instead.
        final JsonObject qosJson = gson.toJsonTree(qosObject).getAsJsonObject();
        if (qosObject.getPsd() <= 0) {
            qosJson.remove("psd");
        }
        return qosJson;
    }
}
