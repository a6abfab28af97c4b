/*
 * Links an ad type to the ad server's banners for the banner strip. The empty model answers that
 * nothing is available and loads nothing. The real model looks up the ad type's zone for phone or
 * tablet and fetches banners one at a time. It reports the outcome only through its
 * OpenXView.Callback, never as a return value.
 */
package app.norvator.tv.norvator.banner

import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.bannerIdsParam
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import data.DataProvider

/** Whether a page's ad type has banners on the ad server, and their loading for the banner strip. */
interface BannerLooperModel {
    fun isAvailable(adType: AdType, params: List<Pair<String, String>>): Boolean
    suspend fun loadBanners(adType: AdType, params: List<Pair<String, String>>)
}

/** The model before showBanners: no banners. */
class EmptyBannerLooperModel : BannerLooperModel {
    override fun isAvailable(adType: AdType, params: List<Pair<String, String>>) = false
    override suspend fun loadBanners(adType: AdType, params: List<Pair<String, String>>) {}
}

/**
 * Loads up to MAX_BANNERS banners of the ad type's zone, each call excluding the banners already had,
 * and hands them to the callback; a zone without banners reports a failed load.
 */
class BannerLooperModelImpl(private val dp: DataProvider, private val isTablet: Boolean, private val callback: OpenXView.Callback) : BannerLooperModel {

    private fun zoneId(adType: AdType) = dp.zones().getAdZoneId(adType.getParameter(isTablet))

    /**
     * True exactly when the ad type, sized for phone or tablet, maps to a zone id.
     */
    override fun isAvailable(adType: AdType, params: List<Pair<String, String>>) = zoneId(adType) != null

    /**
     * The value of each param is appended to the source after an underscore, and the keys are left
     * out. For example, source "home" with (page, sport) and (lang, de) is sent as
     * "home_sport_de".
     */
    override suspend fun loadBanners(adType: AdType, params: List<Pair<String, String>>) {
        // A missing zone ends the call at once with onLoadFailed, so the callback hears about
        // every load.
        val zoneId = zoneId(adType) ?: return callback.onLoadFailed()
        // The page's parameters extend the source as the ad tags' optional data does ("source_value").
        val source = adType.source + params.joinToString("") { "_${it.second}" }
        val banners = ArrayList<OverviewBanner>()
        var context: String? = null
        // Each request passes the ids of the banners gathered so far and the context of the last
        // one; the first request has no context. The loop stops at MAX_BANNERS or at the first
        // answer that is not a SuccessResult, and it keeps whatever it already had.
        while (banners.size < MAX_BANNERS) {
            val result = dp.zones().getBanner(zoneId, source, banners.bannerIdsParam, context)
            if (result !is SuccessResult) break
            banners.add(result.data)
            context = result.data.context
        }
        // The load counts as failed only when not a single banner came back. Otherwise the banners
        // reach the callback before onAdLoaded, in that order.
        if (banners.isEmpty()) {
            callback.onLoadFailed()
        } else {
            callback.onBannersDataLoaded(banners)
            callback.onAdLoaded()
        }
    }

    private companion object {
        const val MAX_BANNERS = 5
    }
}
