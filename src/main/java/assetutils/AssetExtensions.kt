package assetutils

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import util.AssetUtils

fun ShortAsset.assetId(): String = AssetUtils.getAssetId(this)

fun ShortAsset.assetName(): String = title.orEmpty()

fun ShortAsset.channelId(): String? = AssetUtils.getChannelId(this)
