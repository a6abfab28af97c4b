/*
 * Pairs a DRM key set's raw bytes with its license duration in seconds.
 */
package app.norvator.tv.norvator.model.download_to_go

data class DrmData(
    val keySet: ByteArray,
    val licenseDurationInSec: Long,
)
