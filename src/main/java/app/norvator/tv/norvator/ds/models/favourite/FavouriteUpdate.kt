/*
 * Gson-mapped body listing favourite entries to add and to delete; either list may be null.
 */
package app.norvator.tv.norvator.ds.models.favourite

import com.google.gson.annotations.SerializedName

data class FavouriteUpdate(
        @SerializedName("add")
        val add: List<String>? = null,

        @SerializedName("delete")
        val delete: List<String>? = null
)
