package app.norvator.tv.norvator.model.tvapi

/** Stands for a response item that could not be mapped; mappers drop it. */
class InvalidAsset : ShortAsset(id = "", type = AssetType.NAV, title = null, label = null, images = ArrayList())
