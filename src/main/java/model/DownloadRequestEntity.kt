package model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A download asked for and not finished yet: the asset, and the offline licence (key set and duration) acquired with
 * the request at [requestedAt] (ms).
 */
@Entity(tableName = "download_requests")
data class DownloadRequestEntity(
    @PrimaryKey val id: String,
    @Embedded val asset: DownloadedAsset,
    val keySet: ByteArray?,
    val licenseDurationSec: Long,
    val requestedAt: Long,
)
