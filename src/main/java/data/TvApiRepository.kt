package data

import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.WellKnownResponse
import cache.SessionCache
import retrofit2.Call
import retrofit2.HttpException

/**
 * Runs the TV API calls and keeps their answers for the session.
 */
class TvApiRepository(private val service: TvApiService, private val sessionCache: SessionCache) {

    fun wellKnown(): WellKnownResponse = cached("well-known") { service.wellKnown() }

    fun system(): SystemResponse = cached("system") { service.system() }

    private fun <T : Any> cached(key: String, call: () -> Call<T>): T {
        sessionCache.get<T>(key)?.let { return it }
        return execute(call()).also { sessionCache.put(key, it) }
    }

    private fun <T : Any> execute(call: Call<T>): T {
        val response = call.execute()
        if (!response.isSuccessful) throw HttpException(response)
        return response.body() ?: throw HttpException(response)
    }

    companion object {
        /** The TV API's address; the system property "tvapi.url" points it elsewhere (a local stand-in). */
        const val DEFAULT_URL = "https://tvapi.norvator.tv/"

        fun baseUrl(): String = System.getProperty("tvapi.url") ?: DEFAULT_URL
    }
}
