/*
 * Bundles the analytics tracker, player settings and TV API repository. It owns one ad server
 * config, and one AdZones built on it, for its whole lifetime; settings() wraps the repository
 * anew on each call.
 */
package data

import analytics.AnalyticsTracker
import player.PlayerSettings

/**
 * What screens and services get from the app: analytics, player settings and the TV API's data.
 */
class DataProvider(
    val analyticsTracker: AnalyticsTracker,
    private val playerSettings: PlayerSettings,
    private val tvApiRepository: TvApiRepository
) {
    fun analytics(): AnalyticsTracker = analyticsTracker

    fun playerSettings(): PlayerSettings = playerSettings

    fun tvApi(): TvApiRepository = tvApiRepository

    fun settings(): SystemSettings = SystemSettings(tvApiRepository)

    /**
     * adServerConfig must stay declared before adZones, because initializers run top to bottom and
     * AdZones takes it at construction.
     */
    private val adServerConfig = AdServerConfig()
    private val adZones = AdZones(adServerConfig)

    /** The ad server's zones and banners, and its address. */
    fun zones(): AdZones = adZones

    fun config(): AdServerConfig = adServerConfig
}
