/*
 * Gson hook that builds an LpvrRecurringRecording, with the channel title passed to its
 * constructor.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers

import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LpvrRecurringRecordingDeserializer : JsonDeserializer<LpvrRecurringRecording> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LpvrRecurringRecording {
        val item = json.asJsonObject
        return LpvrRecurringRecording(item.get("channelTitle")?.takeUnless { it.isJsonNull }?.asString ?: "").apply {
            initialTime = item.get("initialTime").lpvrTime()
            // Absent or null fields get defaults: empty text for channelTitle and interval, and -1
            // for duration and, through lpvrTime, for initialTime.
            duration = item.get("duration")?.takeUnless { it.isJsonNull }?.asLong ?: -1L
            interval = item.get("interval")?.takeUnless { it.isJsonNull }?.asString ?: ""
        }
    }
}
