package app.norvator.tv.norvator.model.tvapi

/** An asset downloaded to the device, played from its download. */
data class DownloadAsset(
    override val id: String,
    override val title: String?,
    override val type: AssetType,
    val actors: List<AssetInfo>? = null,
    val genres: List<AssetInfo>? = null,
    val tags: List<String>? = null,
    val programmeId: String? = null,
    val episodeNumber: Int? = null,
    val whatsOnId: String? = null,
) : ShortAsset(id, type, title, null, null, arrayListOf())
