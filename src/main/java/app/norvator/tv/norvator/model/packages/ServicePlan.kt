/*
 * Describes one plan decoded by Gson. Its header, description, action label and duration each come
 * as a list of TextWithLangField, so each text can carry several languages.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.asset.AssetLabel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ServicePlan(
    @SerializedName("Price")
    val price: String?,
    @SerializedName("Header")
    val header: List<TextWithLangField>?,
    @SerializedName("ShortDescription")
    val shortDescription: List<TextWithLangField>?,
    @SerializedName("Current")
    val current: Boolean?,
    @SerializedName("ExpiryDate")
    val expiryDate: Long?,
    @SerializedName("ActionLabel")
    val actionLabel: List<TextWithLangField>?,
    @SerializedName("Duration")
    val duration: List<TextWithLangField>?,
    @SerializedName("Order")
    val order: Int?,
    @SerializedName("IsAutoRenew")
    val isAutoRenew: Boolean?,
    @SerializedName("ProductID")
    val productID: String?,
    @SerializedName("ImageUrl")
    val imageUrl: String?,
    var tag: AssetLabel? = null
) : Serializable
