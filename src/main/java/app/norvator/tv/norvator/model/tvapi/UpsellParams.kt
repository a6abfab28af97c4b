/*
 * Describes an upsell offer read from JSON, and decides from its option string whether a button
 * should be shown.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.ProductDetails

import com.google.gson.annotations.SerializedName

data class UpsellParams(
    @SerializedName("option") private val option: String?,
    @SerializedName("products") val products: List<ProductDetails>?,
    @SerializedName("images") val images: List<AssetImage>?,
    @SerializedName("url") val url: String?,
) {
    /**
     * True only for IAP or URL. A null option, None, or an unrecognised value all give false.
     */
    val isButtonRequired: Boolean
        get() {
            val parsedOption = UpsellOption.parse(option)
            return parsedOption == UpsellOption.IAP || parsedOption == UpsellOption.URL
        }

    enum class UpsellOption(val type: String) {
        NONE("None"),
        URL("URL"),
        IAP("IAP"),
        UNSUPPORTED(""),
        ;

        companion object {
            /**
             * Matching is exact and case-sensitive, so "iap" yields UNSUPPORTED. A null input
             * yields null rather than NONE.
             */
            fun parse(type: String?): UpsellOption? {
                if (type == null) return null
                // unknown types are treated as unsupported
                return values().firstOrNull { it.type == type } ?: UNSUPPORTED
            }
        }
    }
}
