/*
 * Gson deserializer for Program that accepts an object or an array, using the array's first
 * element. It fills fields by plain reflection, then derives startTime, endTime and stationId from
 * locId. Any exception yields an empty Program instead of propagating.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Program
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * Processes single program JSON.
 */
class ProgramDeserializer : JsonDeserializer<Program> {

    /**
     * A separate plain Gson instance, so parsing here does not recurse back into this
     * deserializer.
     */
    private val gson: Gson = Gson()

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Program {
        try {
            val jsonObject: JsonObject

            if (jsonElement is JsonArray)
                jsonObject = jsonElement.get(0).asJsonObject
            else
                jsonObject = jsonElement.asJsonObject
            // An empty object, such as {} or [{}], gives a default Program.
            if (jsonObject.entrySet().size == 0)
                return Program()

            val program = gson.fromJson(jsonObject, Program::class.java)
            program.startTime = UProgram.crackLocIdForStartTime(program.locId)
            program.endTime = UProgram.crackLocIdForEndTime(program.locId)
            program.stationId = UProgram.crackLocIdForStationId(program.locId)

            return program
        } catch (e: Exception) {
            return Program()
        }

    }
}
