/*
 * Lists the image sizes named in JSON, with their Gson names and matching strings, plus
 * NOT_SUPPORTED for anything else; sizes can be ranked and parsed from text.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

enum class AssetImageSize(val size: String) {
    @SerializedName("sm")
    SMALL("sm"),

    @SerializedName("md")
    MEDIUM("md"),

    @SerializedName("lg")
    LARGE("lg"),

    @SerializedName("au")
    AUTOMATICALLY_RESIZABLE("au"),

    NOT_SUPPORTED("");

    /**
     * Compares fixed sizes in the order [LARGE, MEDIUM, SMALL].
     * Returns null for sizes without a fixed quality.
     */
    fun isLowerQualityThan(other: AssetImageSize): Boolean? {
        return when (this) {
            LARGE -> false
            MEDIUM -> other == LARGE
            // Only the receiver decides null, so SMALL compared with AUTOMATICALLY_RESIZABLE or
            // NOT_SUPPORTED gives true.
            SMALL -> other != SMALL
            AUTOMATICALLY_RESIZABLE, NOT_SUPPORTED -> null
        }
    }

    companion object {
        /**
         * Any unmatched string, including unknown codes, yields NOT_SUPPORTED rather than failing.
         */
        fun fromString(value: String): AssetImageSize {
            return when (value) {
                SMALL.size -> SMALL
                MEDIUM.size -> MEDIUM
                LARGE.size -> LARGE
                AUTOMATICALLY_RESIZABLE.size -> AUTOMATICALLY_RESIZABLE
                else -> NOT_SUPPORTED
            }
        }
    }
}
