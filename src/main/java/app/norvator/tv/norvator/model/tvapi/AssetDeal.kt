/*
 * Holds a priced deal with its offer lists and start and end times, and offers two checks of
 * whether that time range is valid.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetDeal(
        val name            : String?,
        val offers          : List<String>?,
        val pickAndMixOffers: List<String>?,
        val price           : Int?,
        val startTime       : Long?,
        val endTime         : Long?
) : Serializable {

    /**
     * Returns false without calling isTvApiDateRangeValid when either time is null, whereas
     * isDealValid passes nulls straight on.
     */
    fun isDealNotNullAndValid(): Boolean {
        val startTime = startTime
        val endTime = endTime
        return if (startTime != null && endTime != null) {
            isTvApiDateRangeValid(startTime, endTime)
        } else {
            false
        }
    }

    fun isDealValid(): Boolean {
        return isTvApiDateRangeValid(startTime, endTime)
    }
}
