package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel

/**
 * Same as [ShortAsset] but also containing Series specific fields.
 */
data class ShortSeriesVod(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    val age: Int,
    val year: Int,
    override val owner: String?,
    val genres: List<AssetInfo>?,
    override var assetOwner: AssetOwner? = null,
    override var sportEvent: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override val isPromo: Boolean,
    override val isNewlyAdded: Boolean,
    override val isNewEpisodes: Boolean,
    override val isLastChance: Boolean
) : ShortAsset(
    id,
    AssetType.VOD_SERIES,
    title,
    label,
    description,
    images,
    overlays,
    deals,
    ratingCategories,
    credits,
    qualities,
    downloadAvailable,
    sportEvent
), VodAsset, LabeledAsset, VODLabelAsset
