/*
 * Maps one asset entitlement from JSON and checks whether its optional start-to-end window is
 * currently valid.
 */
package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.isTvApiDateRangeValid
import app.norvator.tv.norvator.model.tvapi.mapper.timeInMillis

import com.google.gson.annotations.SerializedName

data class AssetEntitlement(
    @SerializedName("id")
    val id: String,
    @SerializedName("start")
    val startTime: String?,
    @SerializedName("end")
    val endTime: String?,
    @SerializedName("toBeActivated")
    val toBeActivated: Boolean?
) {
    fun isAssetValid(): Boolean {
        // A missing bound stays null and is passed on as null, so isTvApiDateRangeValid decides
        // how an open end counts.
        val startTimeMillis = startTime?.let { timeInMillis(it) }
        val endTimeMillis = endTime?.let { timeInMillis(it) }
        return isTvApiDateRangeValid(startTimeMillis, endTimeMillis)
    }
}
