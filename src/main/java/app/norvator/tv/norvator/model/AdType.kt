/*
 * Maps an ad source screen to its ad-slot parameter string. Only splash varies, choosing by
 * orientation, and every other source, including none, yields the top banner.
 */
package app.norvator.tv.norvator.model

class AdType(var source: String = NONE) {

    val TOP_BANNER = "MobileDevice.Top.Banner"
    val SMALL_BANNER = "MobileDevice.Small.Banner"
    val PORT_SPLASH_PARAMETER = "MobileDevice.Port.Splash.Banner"
    val LAND_SPLASH_PARAMETER = "MobileDevice.Land.Splash.Banner"

    fun getParameter(isOrientationLandscape: Boolean = false): String =
        when (source) {
            HOME -> TOP_BANNER
            ONDEMAND -> TOP_BANNER
            REPLAY -> TOP_BANNER
            TV_GUIDE -> TOP_BANNER
            // Example: source "splash" with isOrientationLandscape true gives the land splash
            // value, and the default false gives the portrait one.
            SPLASH -> if (isOrientationLandscape) LAND_SPLASH_PARAMETER else PORT_SPLASH_PARAMETER
            else -> TOP_BANNER
        }

    /**
     * Compares only the source strings, so two separate instances with the same source count as
     * equal.
     */
    fun equal(adType: AdType) = source == adType.source

    fun isNormalSizeBanner() = source == NONE || getParameter() != SMALL_BANNER

    fun isNotFullScreenBanner() = source == NONE || source != SPLASH

    override fun toString(): String {
        return source
    }

    companion object {
        const val ASSETS = "assets"
        const val COLLECTIONS = "collections"
        const val HOME = "home"
        const val ONDEMAND = "ondemand"
        const val REPLAY = "replay"
        const val TV = "tv_"
        const val TV_GUIDE = "guide"
        const val VOD_MOVIES = "movies"
        const val VOD_SERIES = "series"
        /**
         * This is the default source and falls to the else branch, giving the top banner.
         */
        const val NONE = ""
        const val SPLASH = "splash"
    }
}
