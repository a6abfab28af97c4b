/*
 * loadDownload fills the download flow on the database thread. The screen then builds its source
 * with createMediaSource and attaches this model as a player listener. The player reference only
 * arrives with the first onEvents call, so saving on pause, reading tracks and selecting tracks do
 * nothing before then. Position writes go through the same single database thread.
 */
package q3

import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import com.google.android.exoplayer2.Tracks
import tracks.MediaTrack
import repository.DownloadToGoRepository
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadEvent

/**
 * The offline player's state: the download it plays (from the downloads database and ExoPlayer's download index),
 * the media source over the download cache, and the position saved back to the database.
 */
class PlayerViewModel(private val repository: DownloadToGoRepository) : ViewModel(), Player.Listener {

    /**
     * Null until a download is loaded; a StateFlow lets the database thread set it.
     */
    private val downloads = MutableStateFlow<DownloadEvent?>(null)

    fun downloadFlow(): StateFlow<DownloadEvent?> = downloads

    fun currentDownload(): DownloadEntry? = downloads.value?.entry

    /** Looks the download up off the main thread; a download the app did not record or ExoPlayer lacks is not played. */
    fun loadDownload(id: String) {
        repository.databaseExecutor.execute {
            val entry = repository.downloadDao().getDownload(id) ?: return@execute
            val download = repository.getDownloadManager().downloadIndex.getDownload(id) ?: return@execute
            // Only completed downloads are emitted; queued, running or failed ones, like missing
            // ones, leave the flow unchanged.
            if (download.state == Download.STATE_COMPLETED) downloads.value = DownloadEvent(entry, download)
        }
    }

    /** The downloaded media read from the cache; protected media plays with the stored offline licence. */
    fun createMediaSource(download: Download, licenseKey: ByteArray?): MediaSource {
        val request = download.request.copyWithKeySetId(licenseKey)
        // Any downloaded format (progressive, DASH, HLS) plays from the cache.
        val factory = DefaultMediaSourceFactory(repository.cacheDataSourceFactory())
        // Without a licence key, the media plays with no DRM session manager.
        if (licenseKey == null) return factory.createMediaSource(request.toMediaItem())
        val drm = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, com.google.android.exoplayer2.drm.FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(HttpMediaDrmCallback(null, DefaultHttpDataSource.Factory()))
        // MODE_PLAYBACK with the stored key set makes sessions restore the offline licence.
        drm.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, licenseKey)
        return factory.setDrmSessionManagerProvider { drm }.createMediaSource(request.toMediaItem())
    }

    /** Keeps where playback stopped, to start there next time. */
    fun savePosition(position: Long) {
        val entry = currentDownload() ?: return
        // The id is read now; the write runs later on the database thread.
        repository.databaseExecutor.execute { repository.downloadDao().updateLastPosition(entry.id, position) }
    }

    private val playing = MutableStateFlow(false)
    private var player: Player? = null
    /**
     * Only loadTracks fills this, so after track changes it must run again or the active list goes
     * stale.
     */
    private var tracks: List<Pair<MediaTrack, Boolean>> = emptyList()

    /** Whether the player plays (not paused, buffered). */
    fun playingFlow(): StateFlow<Boolean> = playing

    override fun onEvents(player: Player, events: Player.Events) {
        this.player = player
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // This follows the player's real state, so it can turn false after onPlay set it true, for
        // example while buffering.
        playing.value = isPlaying
    }

    fun onPlay() {
        // Set at once on the user's action, before the player reports that it is playing.
        playing.value = true
    }

    /** A pause keeps where playback stands. */
    fun onPaused() {
        playing.value = false
        // contentPosition is taken from the last player seen by onEvents.
        player?.let { savePosition(it.contentPosition) }
    }

    /** Playback of the download starts at [position]: kept as where it stands. */
    fun onPlaybackStarted(position: Long, duration: Long) {
        // For example, with duration 600000, a position of 700000 or -1 is not saved; a negative
        // duration saves nothing.
        if (position in 0..duration) savePosition(position)
    }

    /**
     * Reads the audio and subtitle tracks of the media playing, each with whether it is selected; [rendererType]
     * names a renderer's track type, and only tracks a renderer of the player plays are listed.
     */
    fun loadTracks(rendererType: (Int) -> Int) {
        val current = player ?: return
        // Renderer indices 0 to rendererCount-1 are mapped to track types; a player that is not an
        // ExoPlayer gives an empty set, so no tracks are listed.
        val types = (0 until ((current as? com.google.android.exoplayer2.ExoPlayer)?.rendererCount ?: 0)).map(rendererType).toSet()
        // Groups that are neither audio nor text, or that have no matching renderer, add nothing.
        tracks = current.currentTracks.groups.flatMap { group -> trackType(group)
            ?.takeIf { group.type in types }
            ?.let { type -> (0 until group.length).map { i ->
                val format = group.getTrackFormat(i)
                // A format without an id takes its index in the group; for example, the third
                // track gets "2".
                MediaTrack(format.id ?: i.toString(), format.label, format.language, type) to group.isTrackSelected(i)
            } }.orEmpty() }
    }

    private fun trackType(group: Tracks.Group) = when (group.type) {
        C.TRACK_TYPE_AUDIO -> MediaTrack.TrackType.AUDIO
        C.TRACK_TYPE_TEXT -> MediaTrack.TrackType.TEXT
        else -> null
    }

    fun mediaTracks(): List<MediaTrack> = tracks.map { it.first }

    /**
     * Ids of the tracks that were selected when loadTracks last ran.
     */
    fun activeTracks(): List<String> = tracks.filter { it.second }.map { it.first.trackId }

    /** Whether there is an audio or subtitle choice to offer. */
    fun audioTrackState(): Boolean =
        tracks.count { it.first.type == MediaTrack.TrackType.AUDIO } > 1 || tracks.any { it.first.type == MediaTrack.TrackType.TEXT }

    /** Plays the track's language (audio, or subtitles on); no track turns subtitles off. */
    fun selectTrack(track: MediaTrack?) {
        val current = player ?: return
        // Starts from the current parameters, so other selection settings stay as they are.
        val builder = current.trackSelectionParameters.buildUpon()
        when {
            track == null -> builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            // Chooses by language, not this exact track; the player's track selector picks among
            // tracks of that language.
            track.type == MediaTrack.TrackType.AUDIO -> builder.setPreferredAudioLanguage(track.language)
            else -> builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setPreferredTextLanguage(track.language)
        }
        // Assigning new parameters makes the player select tracks again.
        current.trackSelectionParameters = builder.build()
    }
}
