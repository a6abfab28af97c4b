/*
 * Gson hook that builds an LpvrRecording and sets only its start time and title, so every other
 * field stays as LpvrRecording() leaves it. A missing or null title becomes empty text, and a
 * missing start becomes -1.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LpvrRecordingDeserializer : JsonDeserializer<LpvrRecording> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecording {
        val item = json.asJsonObject
        return LpvrRecording().apply {
            startTime = item.get("start").lpvrTime()
            title = item.get("title")?.takeUnless { it.isJsonNull }?.asString ?: ""
        }
    }
}
