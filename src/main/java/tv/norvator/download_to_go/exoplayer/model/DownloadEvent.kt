package tv.norvator.download_to_go.exoplayer.model

import com.google.android.exoplayer2.offline.Download

/** A download to play offline: what the app recorded of it and ExoPlayer's download of its media. */
data class DownloadEvent(val entry: DownloadEntry, val download: Download)
