/*
 * A product's id and title; Serializable so it can travel in a Bundle or Intent extra.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProductDetails(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String?
) : Serializable
