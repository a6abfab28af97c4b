/*
 * Builds a Gson that reads Epg, Program and LpvrRecordingsResponse through their own
 * deserializers, the Epg one given the flavour constants. Every other type goes through Gson's
 * default reflection. registerTypeAdapter binds each adapter to that exact class only, so
 * subclasses still use the defaults.
 */
package data

import app.norvator.tv.norvator.ds.models.program.ProgramDeserializer
import app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers.LpvrRecordingsResponseDeserializer
import app.norvator.tv.norvator.ds.providers.EpgDeserializer
import app.norvator.tv.norvator.model.LpvrRecordingsResponse
import app.norvator.tv.norvator.model.channel.Epg
import app.norvator.tv.norvator.model.program.Program
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import config.FlavorConstants

/**
 * The Gson the TV API's answers are read with, with the deserializers of the answers that are
 * not plain objects.
 */
object TvApiGson {
    fun create(flavorConstants: FlavorConstants): Gson = GsonBuilder()
        .registerTypeAdapter(Epg::class.java, EpgDeserializer(flavorConstants))
        .registerTypeAdapter(Program::class.java, ProgramDeserializer())
        .registerTypeAdapter(LpvrRecordingsResponse::class.java, LpvrRecordingsResponseDeserializer())
        .create()
}
