/*
 * Maps short image-type codes to enum values, both for Gson and for lookups by string.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

enum class AdapterImageType(val type: String) {
    @SerializedName("la")
    LANDSCAPE("la"),
    @SerializedName("po")
    PORTRAIT("po"),
    @SerializedName("cl")
    CIRCLE("cl"),

    /**
     * Has no SerializedName, so Gson matches this constant by its name.
     */
    UNDEFINED("un");

    companion object {
        /**
         * Any unmatched code, including "un", falls back to UNDEFINED.
         */
        fun fromString(value: String): AdapterImageType = when (value) {
            LANDSCAPE.type -> LANDSCAPE
            PORTRAIT.type -> PORTRAIT
            CIRCLE.type -> CIRCLE
            else -> UNDEFINED
        }
    }
}
