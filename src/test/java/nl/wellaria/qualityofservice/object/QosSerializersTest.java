/*
 * Checks the QoS report serializers: JSON is parsed with a plain Gson and written back with a Gson
 * that has the two serializers registered. A psd of 0 is dropped as unset while an aob of 0 in a
 * StateChangeValue is kept, so what counts as unset differs by field.
 */
package nl.wellaria.qualityofservice.object;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** The report serializers drop the keys that hold no value and keep the others. */
public class QosSerializersTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(QosObject.class, new QosObjectSerializer())
            .registerTypeAdapter(StateChangeValue.class, new StateChangeValueSerializer())
            .create();

    @Test
    public void unsetValuesAreLeftOutAndSetOnesKept() {
        assertEquals("{}", gson.toJson(new Gson().fromJson("{\"psd\":0}", QosObject.class)));
        assertEquals("{\"psd\":42}", gson.toJson(new Gson().fromJson("{\"psd\":42}", QosObject.class)));
        assertEquals("{\"ps\":3}", gson.toJson(new Gson().fromJson("{\"ps\":3}", StateChangeValue.class)));
        assertEquals("{\"br\":800000,\"aob\":0}", gson.toJson(new Gson().fromJson("{\"br\":800000,\"aob\":0}", StateChangeValue.class)));
    }
}
