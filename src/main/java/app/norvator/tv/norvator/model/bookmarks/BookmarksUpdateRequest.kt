/*
 * Gson request body that lists the bookmark entries to add and those to delete in a single update.
 */
package app.norvator.tv.norvator.model.bookmarks

import com.google.gson.annotations.SerializedName

data class BookmarksUpdateRequest(
    @SerializedName("add")
    val add: List<String>,
    @SerializedName("delete")
    val delete: List<String>
)
