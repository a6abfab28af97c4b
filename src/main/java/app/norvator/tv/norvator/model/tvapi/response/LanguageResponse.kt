/*
 * Gson fills these fields from a language payload; the JSON key flagImageUrl is stored in
 * countryFlagsBaseUrl, not under a matching name.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Only url and available are declared non-null.
 */
data class LanguageResponse(

    @SerializedName("url")
    val url: String,

    @SerializedName("available")
    val available: List<String>,

    @SerializedName("flagImageUrl")
    val countryFlagsBaseUrl: String?,

    @SerializedName("preferredAudio")
    val preferredAudio: List<String>?
)
