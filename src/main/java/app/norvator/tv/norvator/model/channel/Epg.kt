package app.norvator.tv.norvator.model.channel

/**
 * The channel line-up with its header: version and timestamp of the data, and how many days of
 * programmes it covers.
 */
data class Epg(
    val version: Long,
    val timestamp: Long,
    val days: Int,
    val channels: List<Channel>
)
