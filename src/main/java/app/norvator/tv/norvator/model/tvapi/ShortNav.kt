/*
 * Models a navigation entry read from JSON by Gson, passing the shared asset fields to ShortAsset
 * with the type fixed to NAV.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Only id, title, images and overlays are non-null, so callers must handle a missing component,
 * params or pinProtected.
 */
data class ShortNav(
    override val id: String,
    override val title: String,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    val component: String?,
    val source: String?,
    override val label: String?,
    val componentTitle: String?,
    val params: NavAssetsParams?,
    val internalTitle: String?,
    @SerializedName("pinProtected")
    val pinProtected: Boolean?
) : ShortAsset(id = id, type = AssetType.NAV, title = title, label = label, images = images, overlays = overlays)
