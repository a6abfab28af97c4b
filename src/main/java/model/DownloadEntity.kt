package model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A finished download (its id is the download request's id) with the offline licence it plays under: the licence
 * counts from [licenseStart] (ms) for [licenseDurationSec] seconds.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey val id: String,
    @Embedded val asset: DownloadedAsset,
    val lastPosition: Long?,
    val licenseKey: ByteArray?,
    val licenseStart: Long,
    val licenseDurationSec: Long,
)
