/*
 * Holds one piece of text with its language code, read from the Text and Lang keys.
 */
package app.norvator.tv.norvator.model.packages

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TextWithLangField(
    @SerializedName("Text")
    val text: String?,
    @SerializedName("Lang")
    val lang: String?
) : Serializable
