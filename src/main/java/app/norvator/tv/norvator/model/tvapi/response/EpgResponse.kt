/*
 * How many guide days the JSON gives; null when absent.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class EpgResponse(@SerializedName("days") val days: Int?)
