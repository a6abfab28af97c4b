// Stand-in for the Google Cast device and its session (play-services-cast-framework's SessionManager,
// CastSession and RemoteMediaClient), which need Google Play services and a device on the network: a plain
// device in memory that holds the connection, the media loaded on it, its tracks, play state and position.
package s2

import app.norvator.tv.norvator.model.tvapi.CastAsset
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import castsession.CastState
import javax.inject.Inject
import javax.inject.Singleton
import tracks.MediaTrack

/**
 * One instance per injector scope, so every screen that uses it shares the same state and
 * listeners.
 */
@Singleton
class CastDeviceController @Inject constructor() {
    /** What the device reports: a media change, a play-state or track change, the end of the session. */
    interface Listener {
        fun onMediaChanged(asset: CastAsset, queue: ArrayList<CastAsset>)
        fun onStatusChanged()
        fun onDisconnected()
    }

    /**
     * Starts unavailable; discover makes it available, connect makes it casting, and disconnect
     * returns it to available.
     */
    private val state = MutableLiveData(CastState.STATE_UNAVAILABLE)
    private val deviceInfo = MutableLiveData<CastDeviceInfo?>(null)
    private val listeners = mutableListOf<Listener>()

    var media: CastAsset? = null
        private set
    var queue: ArrayList<CastAsset> = ArrayList()
        private set
    var tracks: ArrayList<MediaTrack> = ArrayList()
        private set
    var activeTrackIds: LongArray? = null
        private set
    var isPlaying = false
        private set
    var position = 0L
        private set
    var duration = 0L
        private set
    /** Whether the media loaded may not be fast-forwarded. */
    var ffRestricted = false
        private set

    fun getState(): LiveData<CastState> = state
    fun getDeviceInfo(): LiveData<CastDeviceInfo?> = deviceInfo

    /**
     * A listener that is already added is not added twice.
     */
    fun addListener(listener: Listener) { if (listener !in listeners) listeners.add(listener) }
    fun removeListener(listener: Listener) { listeners.remove(listener) }

    /** A device is found on the network: the cast button can be used. */
    fun discover() { if (state.value == CastState.STATE_UNAVAILABLE) state.value = CastState.STATE_AVAILABLE }

    fun connect(deviceName: String) {
        deviceInfo.value = CastDeviceInfo(deviceName)
        // Device info is set first, so state observers already see the name. connect needs no
        // earlier discover, and both LiveData writes must happen on the main thread.
        state.value = CastState.STATE_CASTING
    }

    /**
     * Only the casting state counts as connected.
     */
    fun isConnected(): Boolean = state.value == CastState.STATE_CASTING

    /** Loads the media (with the queue it was picked from) on the device, which starts playing it. */
    fun load(asset: CastAsset, queue: ArrayList<CastAsset>, duration: Long, tracks: ArrayList<MediaTrack> = ArrayList(), startPosition: Long = 0, ffRestricted: Boolean = this.ffRestricted) {
        // Ignored unless casting; an omitted ffRestricted keeps the previous value.
        if (!isConnected()) return
        media = asset
        this.queue = queue
        this.duration = duration
        this.tracks = tracks
        position = startPosition
        this.ffRestricted = ffRestricted
        isPlaying = true
        // Listeners are copied first, so a callback that adds or removes listeners does not
        // disturb this loop.
        listeners.toList().forEach { it.onMediaChanged(asset, queue) }
    }

    fun setPlaying(playing: Boolean) {
        // With no media, or no change, nothing happens and listeners are not told.
        if (media == null || isPlaying == playing) return
        isPlaying = playing
        listeners.toList().forEach { it.onStatusChanged() }
    }

    fun seekTo(positionMs: Long) {
        // Clamped to the loaded duration. For example, with duration 600000, 700000 becomes 600000
        // and -5 becomes 0; with duration 0, every seek lands on 0.
        position = positionMs.coerceIn(0, duration)
        listeners.toList().forEach { it.onStatusChanged() }
    }

    fun setActiveTrackIds(ids: LongArray?) {
        activeTrackIds = ids
        listeners.toList().forEach { it.onStatusChanged() }
    }

    /**
     * Clears only the media and the play state; the queue, tracks, position and casting state
     * stay.
     */
    fun stop() {
        isPlaying = false
        media = null
        listeners.toList().forEach { it.onStatusChanged() }
    }

    fun disconnect() {
        // Acts only when casting; otherwise there is no change and no callback.
        if (state.value != CastState.STATE_CASTING) return
        media = null
        isPlaying = false
        deviceInfo.value = null
        // The state returns to available, not unavailable.
        state.value = CastState.STATE_AVAILABLE
        // Listeners get onDisconnected, not onStatusChanged.
        listeners.toList().forEach { it.onDisconnected() }
    }
}
