/*
 * Holds the QoS fields of a channel's first source. Every field is nullable so that channels
 * without sources are covered.
 */
package app.norvator.tv.norvator.model.channel

data class BouquetQoSData(
    val type: Type?,
    val params: String?,
    val mediaType: String?
)
