/*
 * Gson hook for the recorder's list answer. It hands a new, empty LpvrRecordingsResponse, together
 * with the raw JSON and the type, to ULpvrDeserializer and returns that call's result as it is.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.model.LpvrRecordingsResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The recorder answers its recording list as an object, or as a plain error text. */
class LpvrRecordingsResponseDeserializer : JsonDeserializer<LpvrRecordingsResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecordingsResponse =
        ULpvrDeserializer.deserialize(LpvrRecordingsResponse(), json, typeOfT)
}
