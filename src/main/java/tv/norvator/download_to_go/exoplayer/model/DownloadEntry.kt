package tv.norvator.download_to_go.exoplayer.model

/** A finished download as the offline player reads it: the database's row. */
typealias DownloadEntry = model.DownloadEntity
