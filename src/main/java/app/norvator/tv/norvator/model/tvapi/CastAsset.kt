/*
 * Bundles what gets cast: an asset, an optional channel, a stream type and an optional playlist
 * parameter.
 */
package app.norvator.tv.norvator.model.tvapi

data class CastAsset(
        val asset: ShortAsset,
        val channel: ShortChannel?,
        val streamType: StreamType,
        val playlistParam: String?
) {
    override fun equals(other: Any?): Boolean {
        // Equality compares only channel id, asset id and streamType and ignores playlistParam;
        // hashCode uses the same three fields.
        return other is CastAsset && channel?.id == other.channel?.id && asset.id == other.asset.id && streamType == other.streamType
    }

    override fun hashCode(): Int {
        var result = channel?.id.hashCode()
        result = 31 * result + asset.id.hashCode()
        result = 31 * result + streamType.hashCode()
        return result
    }
}
