/*
 * Gson model of the consent section, holding a label, a text label and the raw ConsentOption list.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class ConsentProperties(
    @SerializedName("label")
    val label: String,
    @SerializedName("textLabel")
    val textLabel: String,
    @SerializedName("options")
    val options: List<ConsentOption>
)
