/*
 * Asset kinds; type yields e.g. "epg_series" for EPG_SERIES, and isSeries is true for the three
 * series kinds.
 */
package app.norvator.tv.norvator.model.tvapi

enum class AssetType {
    VOD, VOD_SERIES, CATCHUP, PVR, PVR_SERIES, EPG, EPG_SERIES, CHANNEL, NAV;

    /** The type as analytics report it. */
    val type: String get() = name.lowercase()

    fun isSeries(): Boolean = this == VOD_SERIES || this == PVR_SERIES || this == EPG_SERIES
}
