/*
 * Gson model of one consent choice; setting and optOutConfirmLabel may be null, and Gson can still
 * leave the other fields null if the JSON omits them.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class ConsentOption(
    @SerializedName("label")
    val label: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("setting")
    val setting: String?,
    @SerializedName("textLabel")
    val textLabel: String,
    @SerializedName("optIn")
    val optIn: Boolean,
    @SerializedName("optOutConfirmLabel")
    val optOutConfirmLabel: String?
)
