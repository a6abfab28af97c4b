package data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import config.FlavorConstants

/**
 * The Gson the TV API's answers are read with.
 */
object TvApiGson {
    fun create(flavorConstants: FlavorConstants): Gson = GsonBuilder().create()
}
