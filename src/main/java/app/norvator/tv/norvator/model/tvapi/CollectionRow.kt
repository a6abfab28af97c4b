/*
 * Describes a row that may carry a query, a library collection, nested child rows and its own
 * assets.
 */
package app.norvator.tv.norvator.model.tvapi

data class CollectionRow(
    val key: String?,
    val title: String?,
    val owner: String?,
    val label: String?,
    val query: String?,
    val queryParams: QueryParams?,
    val imageType: AdapterImageType?,
    val collection: LibraryCollection?,
    val children: List<CollectionRow>?,
    val labelParams: List<String>?,
    val age: Int,
    val assets: List<ShortAsset>?
) {
    /**
     * Uses label, falling back to title when label is null, empty or only whitespace.
     */
    val rowTitle: String? get() = if (label.isNullOrBlank()) title else label
}
