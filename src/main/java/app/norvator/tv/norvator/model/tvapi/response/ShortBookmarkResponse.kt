/*
 * Wraps the JSON bookmarks array, which Gson reads as a list of strings.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ShortBookmarkResponse(
    @SerializedName("bookmarks") val bookmarks: List<String>
)
