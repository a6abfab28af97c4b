/*
 * Pairs a series title with its ID, without SerializedName key mappings.
 */
package app.norvator.tv.norvator.model.tvapi.response

data class SeriesInfo(
    val seriesTitle: String,
    val seriesID: String
)
