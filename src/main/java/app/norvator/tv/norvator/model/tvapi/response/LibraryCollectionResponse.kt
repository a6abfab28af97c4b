/*
 * Describes one library collection parsed by Gson, with a required name and optional extras.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Image type, query parameters, sortings and groupings may each be null when absent.
 */
data class LibraryCollectionResponse(
    @SerializedName("name")
    val name: String,

    @SerializedName("imageType")
    val imageType: String?,

    @SerializedName("params")
    val params: QueryParamsResponse?,

    @SerializedName("sorting")
    val sorting: List<SortingResponse>?,

    @SerializedName("grouping")
    val grouping: List<GroupingResponse>?
)
