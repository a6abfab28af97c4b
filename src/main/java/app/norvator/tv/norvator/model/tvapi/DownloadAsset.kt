package app.norvator.tv.norvator.model.tvapi

/** An asset downloaded to the device, played from its download. */
data class DownloadAsset(
    override val id: String,
    override val title: String?,
    override val type: AssetType,
) : ShortAsset(id, type, title, null, null, arrayListOf())
