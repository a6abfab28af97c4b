/*
 * Picks an adapter image type from an asset's first image, with portrait as the default when there
 * is no image or it has another type.
 */
@file:JvmName("DetailsAssetRowKt")

package app.norvator.tv.norvator.model.tvapi

fun ShortAsset.getAdapterImageType(): AdapterImageType {
    return when (images.firstOrNull()?.type) {
        AssetImageType.PORTRAIT -> AdapterImageType.PORTRAIT
        AssetImageType.LANDSCAPE -> AdapterImageType.LANDSCAPE
        else -> AdapterImageType.PORTRAIT
    }
}
