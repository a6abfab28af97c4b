/*
 * Wraps one series id, read by Gson from the JSON key seriesId.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortScheduledSeries(
    @SerializedName("seriesId") val seriesId: String
)
