/*
 * Stores one cue-point value per asset family and picks the value that matches the next asset's
 * type.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetCuePoints(private val vodCuePoint: Long = DEF_VOD, private val catchupCuePoint: Long = DEF_CATCHUP, private val pvrCuePoint: Long = DEF_PVR, private val epgCuePoint: Long = DEF_EPG) : Serializable {

    /**
     * Series types share their base type's value, so a PVR_SERIES asset returns pvrCuePoint (15 by
     * default); other types return NO_VALUE.
     */
    fun getCuePoint(nextAsset: ShortAsset) = when (nextAsset.type) {
        AssetType.VOD, AssetType.VOD_SERIES -> vodCuePoint
        AssetType.CATCHUP -> catchupCuePoint
        AssetType.PVR, AssetType.PVR_SERIES -> pvrCuePoint
        AssetType.EPG, AssetType.EPG_SERIES -> epgCuePoint
        else -> NO_VALUE
    }

    companion object {
        /**
         * -1 means no cue point and differs from every default.
         */
        const val NO_VALUE = -1L
        const val DEF_VOD = 30L
        const val DEF_CATCHUP = 30L
        const val DEF_PVR = 15L
        const val DEF_EPG = 15L
    }
}
