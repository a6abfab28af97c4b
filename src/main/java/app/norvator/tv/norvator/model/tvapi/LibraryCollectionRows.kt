/*
 * Holds a list of collection rows together with one image type.
 */
package app.norvator.tv.norvator.model.tvapi

data class LibraryCollectionRows(
    val collections: List<CollectionRow>,
    val imageType: AdapterImageType
)
