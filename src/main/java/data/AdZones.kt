/*
 * Resolves ad zones from a fixed table and fetches one banner of a zone from the ad server over
 * OkHttp. getBanner runs its blocking call on Dispatchers.IO. It answers network, HTTP status and
 * parsing failures as an ErrorResult instead of throwing.
 */
package data

import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** The ad server (OpenX) the banners and the splash ad come from. */
class AdServerConfig {
    /**
     * A JVM system property, when set, replaces the default address; it is read on every call.
     */
    fun adServerUrl(): String = System.getProperty("openx.url") ?: DEFAULT_URL

    private companion object {
        const val DEFAULT_URL = "https://ads.tvservice.example"
    }
}

/**
 * The ad server's zones by ad parameter (AdType.getParameter), and the banners of a zone: each call
 * answers the zone's next banner that the given banner ids don't exclude.
 */
class AdZones(private val config: AdServerConfig, private val client: OkHttpClient = OkHttpClient()) {

    /**
     * Unknown parameters answer null; "MobileDevice.Top.Banner", for example, answers "1".
     */
    fun getAdZoneId(parameter: String): String? = ZONES[parameter]

    suspend fun getBanner(zoneId: String, source: String?, bids: String?, context: String?): Result<OverviewBanner> =
        withContext(Dispatchers.IO) {
            // Only non-null arguments become query parameters, and bids travels as "exclude". Zone
            // "2" with only bids given gets zoneid and exclude, with no source or context.
            val url = "${config.adServerUrl()}/www/delivery/banner.php".toHttpUrl().newBuilder()
                .addQueryParameter("zoneid", zoneId)
                .apply {
                    source?.let { addQueryParameter("source", it) }
                    bids?.let { addQueryParameter("exclude", it) }
                    context?.let { addQueryParameter("context", it) }
                }.build()
            try {
                // A non-2xx answer becomes an IOException, so the catch below turns it into an
                // ErrorResult, the same as a network failure.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("ad server answered ${response.code}")
                    val banner = try {
                        Gson().fromJson(response.body!!.charStream(), OverviewBanner::class.java)
                    } catch (e: JsonParseException) {
                        throw IOException("ad server answered a malformed banner", e)
                    }
                    // A body that parses to null counts as an error too, so a SuccessResult always
                    // carries a banner.
                    SuccessResult(banner ?: throw IOException("ad server answered no banner"))
                }
            } catch (e: IOException) {
                ErrorResult(e)
            }
        }

    private companion object {
        val ZONES = mapOf(
            "MobileDevice.Top.Banner" to "1",
            "MobileDevice.Small.Banner" to "2",
            "MobileDevice.Port.Splash.Banner" to "3",
            "MobileDevice.Land.Splash.Banner" to "4"
        )
    }
}
