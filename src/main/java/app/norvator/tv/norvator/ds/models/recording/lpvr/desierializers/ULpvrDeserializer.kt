/*
 * Turns an LPVR JSON reply into a typed response. A JSON object is parsed by a Gson set up with
 * the recording deserializers, and any other shape is read as an error text that marks the
 * passed-in response as failed.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import java.lang.reflect.Type

object ULpvrDeserializer {
    fun <T : LpvrResponse> deserialize(
        lpvrResponse: T,
        json: JsonElement,
        typeOfT: Type): T {
        if (json.isJsonObject) {
            // A new Gson is built on each call, so LpvrRecording and LpvrRecurringRecording values
            // nested in T go through their custom deserializers.
            val gson = GsonBuilder()
                .registerTypeAdapter(LpvrRecording::class.java, LpvrRecordingDeserializer())
                .registerTypeAdapter(LpvrRecurringRecording::class.java, LpvrRecurringRecordingDeserializer())
                .create()
            return gson.fromJson<T>(json, typeOfT)
        } else {
            // Error string
            val responseString = json.asString
            lpvrResponse.isSuccess = false
            // Any other error text leaves error untouched, and only the failure flag changes.
            if(responseString.contains("timeout")) {
                lpvrResponse.apply { error = "timeout" }
            }
        }
        return lpvrResponse
    }
}
