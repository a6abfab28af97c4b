/*
 * Models a series entry from the program guide as a ShortAsset whose type is always EPG_SERIES, so
 * callers cannot choose another type. It also implements ShortAssetWithChannel, StaticLabelAsset
 * and LabeledAsset, overriding their channel and label properties with constructor values.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel

/**
 * Genres, formats and age are kept only here and are not passed to ShortAsset. ChannelTitle,
 * assetLabel and tvGuideAssetLabel default to null and may be omitted, while isHighlighted and
 * isLive must always be given.
 */
data class ShortSeriesEpg(override val id: String,
                          override val title: String,
                          override val label: String?,
                          override val description: String?,
                          override val images: ArrayList<AssetImage>,
                          override val overlays: List<AssetOverlay>,
                          override val deals: List<AssetDeal>?,
                          val genres: List<AssetInfo>?,
                          val formats: List<AssetInfo>?,
                          override val ratingCategories: List<String>?,
                          override val credits: List<AssetCredit>?,
                          override val qualities: List<String>?,
                          override val downloadAvailable: Boolean,
                          override val channelId: String?,
                          val age: Int,
                          override val channelTitle: String? = null,
                          override val isHighlighted: Boolean,
                          override val isLive: Boolean,
                          override val assetLabel: AssetLabel? = null,
                          override val tvGuideAssetLabel: AssetLabel? = null):
    ShortAsset(id = id,
        type = AssetType.EPG_SERIES,
        title = title,
        label = label,
        description = description,
        images = images,
        overlays = overlays,
        deals = deals,
        ratingCategories = ratingCategories,
        credits = credits,
        qualities = qualities,
        downloadAvailable = downloadAvailable),
    ShortAssetWithChannel,
    StaticLabelAsset,
    LabeledAsset
