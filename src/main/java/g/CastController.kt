/*
 * Mirrors a remote cast device for the app's cast screens and forwards user commands to it. Device
 * events arrive through deviceListener only after startListening. The listener compares each
 * status with the last one seen (the playing flag and the active track ids) and passes only the
 * changes to the callbacks, while trackState, ffRestrictions and castPlayerUpdates feed flow
 * collectors. detachFromCast removes the listener and forgets every callback, so callbacks must be
 * added again afterwards. checkBookmark must run before toggleBookmark, because it sets the
 * profile that picks the preference key both of them use.
 */
package g

import android.content.Context
import androidx.lifecycle.LiveData
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import castsession.CastState
import e.BookmarkResult
import e.BookmarkStatus
import h.CastControllerCallback
import h.FfRestrictions
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import s2.CastDeviceController
import s2.CastDeviceInfo
import translation.Translator
import tracks.MediaTrack

/**
 * The app's side of a cast session: follows the media on the cast device and reports it to the
 * registered callbacks (the cast view), and sends the user's controls (play/pause, seek, channel,
 * tracks) to the device. Bookmarks are kept per profile in the app's preferences.
 */
@Singleton
class CastController @Inject constructor(
    private val device: CastDeviceController,
    private val context: Context,
    private val translator: Translator
) {
    /** The media playing on the device, as the seek bar reads it. */
    inner class RemotePlayer {
        /**
         * Read from the device on every access; nothing is cached here.
         */
        val currentPosition: Long get() = device.position
        val duration: Long get() = device.duration
        /** A programme's own length (live and restart streams), else none. */
        val durationRange: Long? get() = (device.media?.asset as? ShortEpg)?.let { it.endTime - it.startTime }
        /**
         * Ends the seek that beginSeek started, so later pauses are again reported through
         * onPaused.
         */
        fun seekTo(position: Int) {
            device.seekTo(position.toLong())
            seeking = false
        }
    }

    /**
     * Insertion-ordered and free of duplicates: a callback added twice is still called once, in
     * the order it was first added.
     */
    private val callbacks = LinkedHashSet<CastControllerCallback>()
    /**
     * A new list is assigned each time, and StateFlow compares values with equals, so a list
     * holding the same tracks as before is not emitted again.
     */
    private val trackState = MutableStateFlow(ArrayList<MediaTrack>())
    private val ffRestrictions = MutableStateFlow(FfRestrictions(false))
    /**
     * tryEmit never suspends. With no collector the tick is discarded, and with one buffer slot a
     * tick that arrives while the slot is still full is dropped.
     */
    private val castPlayerUpdates = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val player = RemotePlayer()
    private var currentAsset: CastAsset? = null
    private var listening = false
    private var lastPlaying = false
    /**
     * Kept as a List because LongArray compares by identity; the list lets onStatusChanged detect
     * a real change of ids.
     */
    private var lastActiveTrackIds: List<Long>? = null
    /**
     * True only during a stop the user asked for, so a stop the device reports inside that call is
     * not passed on as onPlaybackStopped.
     */
    private var stopping = false
    /**
     * Set by beginSeek and cleared by RemotePlayer.seekTo. While it is set, a pause is still
     * reported as a playing-status change but not through onPaused.
     */
    private var seeking = false
    private var profileId: String? = null
    private var remainingTime = 0L
    private var controllerHidden = false

    private val deviceListener = object : CastDeviceController.Listener {
        override fun onMediaChanged(asset: CastAsset, queue: ArrayList<CastAsset>) {
            currentAsset = asset
            // Synced here so that the next status, if it is still playing or still paused, does
            // not count as a change.
            lastPlaying = device.isPlaying
            // Hiding lasts only until the next media arrives; the callbacks are then told to show
            // the controller again.
            if (controllerHidden) {
                controllerHidden = false
                callbacks.toList().forEach { it.onControllerVisibilityChanged(true) }
            }
            reportMedia(asset, queue)
            // The view sets its controls up for the new media first; the tracks and restrictions come after.
            trackState.value = ArrayList(device.tracks)
            ffRestrictions.value = FfRestrictions(device.ffRestricted)
            // Always MANUAL here, whatever started the media.
            callbacks.toList().forEach { it.onPlayStarted(PlayerStartingPoint.MANUAL) }
            castPlayerUpdates.tryEmit(Unit)
        }

        override fun onStatusChanged() {
            // No media means playback has ended. It is reported only if an asset had been playing
            // and the stop was not the user's own.
            if (device.media == null) {
                if (currentAsset != null && !stopping) callbacks.toList().forEach { it.onPlaybackStopped() }
                return
            }
            if (device.isPlaying != lastPlaying) {
                lastPlaying = device.isPlaying
                callbacks.toList().forEach { it.onPlayingStatusChanged(lastPlaying) }
                if (!lastPlaying && !seeking) callbacks.toList().forEach { it.onPaused() }
            }
            val ids = device.activeTrackIds?.toList()
            if (ids != lastActiveTrackIds) {
                lastActiveTrackIds = ids
                callbacks.toList().forEach { it.onActiveTracksChanged(device.activeTrackIds) }
            }
            // Sent on every status, changed or not, so collectors refresh each time.
            castPlayerUpdates.tryEmit(Unit)
        }

        override fun onDisconnected() {
            // Clearing the asset keeps a later empty status from reporting a stop for a session
            // that is already gone.
            currentAsset = null
            callbacks.toList().forEach { it.onDisconnect() }
        }
    }

    /** Makes the devices on the network known (the cast button shows them). */
    fun prepare() = device.discover()

    fun addCallback(callback: CastControllerCallback) {
        callbacks.add(callback)
    }

    fun startListening() {
        // Until this runs, no device event reaches the callbacks.
        device.addListener(deviceListener)
        listening = true
    }

    fun detachFromCast() {
        device.removeListener(deviceListener)
        listening = false
        // Callbacks are dropped too, so a view that stays must call addCallback again.
        callbacks.clear()
    }

    fun getCastState(): LiveData<CastState> = device.getState()

    fun getCastDeviceInfo(): LiveData<CastDeviceInfo?> = device.getDeviceInfo()

    fun getTrackStateFlow(): Flow<ArrayList<MediaTrack>>? = trackState

    fun getBookmarkFlow(): Flow<FfRestrictions>? = ffRestrictions

    fun getCastPlayerFlow(): Flow<Unit>? = castPlayerUpdates

    /**
     * Null while the device plays nothing, so callers can tell there is no position to show.
     */
    fun getPlayer(): RemotePlayer? = if (device.media != null) player else null

    /**
     * Answers at once with a copy of the device's current tracks, without touching trackState.
     */
    fun requestTrackUpdate(onTracks: (ArrayList<MediaTrack>) -> Unit) = onTracks(ArrayList(device.tracks))

    fun playChannel(asset: CastAsset) = load(asset)

    fun setLiveAsset(asset: CastAsset) = load(asset)

    private fun load(asset: CastAsset) {
        val epg = asset.asset as? ShortEpg
        // A programme's own length, taken from its start and end times, is passed as the duration:
        // start 3600000 and end 7200000 give 3600000. Other assets take the device's current
        // duration. The queue and tracks are those already on the device.
        device.load(asset, device.queue, epg?.let { it.endTime - it.startTime } ?: device.duration, device.tracks)
    }

    /**
     * Sets only the local record; the device is not told.
     */
    fun setCurrentAsset(asset: CastAsset) {
        currentAsset = asset
    }

    /** The mini controller was hidden: the next media the device plays shows it again. */
    fun hideMiniController() {
        controllerHidden = true
    }

    /** The id of what plays on the device: its channel's, else the asset's. */
    fun getCurrentId(): String? = device.media?.let { it.channel?.id ?: it.asset.id }

    /**
     * All three must hold: listening has started, the device is connected, and it has media.
     */
    fun isSessionActive(): Boolean = listening && device.isConnected() && device.media != null

    /** Reports the media already playing on a connected device, as if it had just started. */
    fun resumeSession() {
        // Does nothing if the device plays nothing or the connection is gone.
        val media = device.media ?: return
        if (!device.isConnected()) return
        currentAsset = media
        trackState.value = ArrayList(device.tracks)
        reportMedia(media, device.queue)
        // Unlike a media change, no onPlayStarted is sent and the restrictions are left as they
        // were.
        callbacks.toList().forEach { it.onPlayingStatusChanged(device.isPlaying) }
    }

    private fun reportMedia(asset: CastAsset, queue: ArrayList<CastAsset>) {
        // Iterates over a copy, so a callback may add or clear callbacks without breaking the
        // loop.
        callbacks.toList().forEach {
            // A queue with more than one item gives the list view; a queue of one item or none
            // gives the single view.
            if (queue.size > 1) it.onAssetListChanged(asset, queue) else it.onSingleAsset(asset)
        }
    }

    fun isPlaying(): Boolean = device.isPlaying

    /**
     * Sends the opposite of what the device reports now; the resulting state comes back through
     * onStatusChanged.
     */
    fun playPause() = device.setPlaying(!device.isPlaying)

    fun beginSeek() {
        seeking = true
    }

    /** Makes the track the active one of its type; no track turns the subtitles off. */
    fun selectTrack(track: MediaTrack?) {
        // A track id that isn't a number gives no id, so the type's current tracks are turned off
        // with nothing put in their place.
        val id = track?.trackId?.toLongOrNull()
        val type = track?.type ?: MediaTrack.TrackType.TEXT
        // Keeps the active ids whose track is of another type; an id with no matching track has no
        // type and is also kept. With audio 1 and text 3 active, choosing text 4 sends 1 and 4,
        // and choosing no track sends just 1.
        val others = (device.activeTrackIds ?: LongArray(0)).filter { active ->
            device.tracks.firstOrNull { it.trackId == active.toString() }?.type != type
        }
        device.setActiveTrackIds((others + listOfNotNull(id)).toLongArray())
    }

    fun setActiveTracks(activeTracks: List<String>) {
        setSelectedIds(activeTracks.mapNotNull { it.toLongOrNull() }.toLongArray())
    }

    fun setSelectedIds(ids: LongArray) {
        // Compared as lists because arrays compare by identity; an unchanged selection sends
        // nothing to the device.
        if (ids.toList() != device.activeTrackIds?.toList()) device.setActiveTrackIds(ids)
    }

    fun setPlaybackStopped(isManual: Boolean) {
        stopping = isManual
        device.stop()
        // Cleared right after the call, so stops the device reports on its own are passed on
        // again.
        stopping = false
    }

    /** The time left (ms) of the restarted programme playing. */
    fun updateRemainingTime(remaining: Long) {
        remainingTime = remaining
    }

    suspend fun checkBookmark(asset: ShortAsset, profileId: String?): BookmarkResult {
        // Remembers the profile, which picks the preference key that toggleBookmark uses later.
        this.profileId = profileId
        val status = if (asset.id in bookmarks()) BookmarkStatus.IS_ALREADY_ADDED else BookmarkStatus.NOT_ADDED
        return BookmarkResult(status)
    }

    suspend fun toggleBookmark(asset: ShortAsset): BookmarkResult {
        // A copy is edited because the set the preferences return must not be changed in place.
        // add returns false for an id already present, and the call then removes that id instead.
        val ids = bookmarks().toMutableSet()
        val added = ids.add(asset.id)
        if (!added) ids.remove(asset.id)
        // apply updates the stored set in memory at once and writes it to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(key(), ids).apply()
        return if (added) BookmarkResult(BookmarkStatus.ADDED, translator.translate("sg.ui.bookmark.added"))
        else BookmarkResult(BookmarkStatus.REMOVED, translator.translate("sg.ui.bookmark.removed"))
    }

    /**
     * Profile p1 gives the key bookmarks_p1; with no profile set, every bookmark shares the bare
     * prefix as its key.
     */
    private fun key() = "bookmarks_" + (profileId ?: "")

    private fun bookmarks(): Set<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(key(), emptySet()) ?: emptySet()

    private companion object {
        const val PREFS = "cast_bookmarks"
    }
}
