/*
 * Connects a Media3 ExoPlayer to the PlayerAdapterHandler reporting pipeline by turning player
 * callbacks and media-source load events into notify calls and status or error codes.
 * PlayerListener sends both playback-state and play-when-ready changes into
 * onPlayerStateChangedEvent, which routes buffering and ready states through onPlayerReadyState.
 * The first ready event after idle starts Media3StateManager and reports the first image, and
 * later events report stalls, pauses and resumes. The per-session flags, reset by
 * initSessionPlayerObjects, make sure that first-only notifications fire once per session. While
 * player is null, before attachPlayerOnSameThread or after detach, the ready handler does nothing.
 */
package tv.zenmetor.smartlib.player

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener

import com.hippo.quickjs.android.JSContext
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import java.io.IOException

import tv.zenmetor.smartlib.SmartLib
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler

class Media3Adapter : PlayerAdapterHandler(),  Media3StateManager.IListener, MediaSourceEventListener {

    override val name: String = "Media3"

    //==================================== Private Variables ====================================================================

    private var player: ExoPlayer? = null
    private val period: Timeline.Period = Timeline.Period()
    private var playerListener: PlayerListener? = null
    /**
     * Read only in the start condition of onPlayerReadyState; initSessionPlayerObjects sets it to
     * Player.STATE_IDLE so the first ready event of a session can take the start branch.
     */
    private var previousPlaybackState: Int = 0
    private var previousPlayWhenReady: Boolean = false
    /**
     * Once true, a buffering state is treated as a stall rather than a start, and the start branch
     * is skipped.
     */
    private var started = false
    /**
     * Keeps notifyLoading to the first buffering state of a session.
     */
    private var loading = false
    /**
     * Each URL flag lets only the first matching load of a session set its custom parameter.
     */
    private var requestedURLReceived = false
    private var redirectedURLReceived = false
    /**
     * Receives the metadata that PlayerListener.onMetadata forwards.
     */
    private val eventListener = Media3EventListener(this)
    
    //==================================== Overriden Properties from PlayerAdapterHandler ==============================================================================
    
    override var duration: Double = 0.0
    override var position: Double = 0.0
    override var bitrate: Int = 0
    override var volume: Double = 0.0
    /**
     * Reads the library constant by reflection on every access; on any failure it prints the stack
     * trace and returns the fixed fallback string.
     */
    override val version: String
        get() {
            return try {
                MediaLibraryInfo::class.java.getField("VERSION").get(MediaLibraryInfo::class.java) as String
            } catch (ex: Exception) {
                ex.printStackTrace()
                "1.3.1"
            }
        }

    /**
     * Builds a new object in the engine's shared JSContext on each read, with adTracking set to
     * true.
     */
    override val capabilities: JSValue
    get() {
       val jsc : JSContext = CoreEngine.getInstance().getJSContext()
        return jsc.createJSObject().apply {
                setProperty("adTracking", jsc.createJSBoolean(true))
        }
    }

    //==================================== Overriden Methods From PlayerAdapterHandler ==============================================================================

    /**
     * Attaches the player only if [checkPlayer] accepts it.
     *
     * @param player The player instance to observer
     */
    override fun attachPlayer(adapter: JSObject, player: Any, extra: Any?): Boolean {
        // A player that is not an ExoPlayer returns false without reaching the base class.
        return if (checkPlayer(player, extra)) {
            super.attachPlayer(adapter, player, extra)
            true
        } else {
            false
        }
    }

    /**
     * Registers the player listener and reads the initial volume of the player.
     *
     * @param player The player instance to observer
     * @param extra Optional extra data
     */
    override fun attachPlayerOnSameThread(player: Any, extra: Any?) {
        super.attachPlayerOnSameThread(player, extra)
        // The cast throws if the player is not an ExoPlayer, because this method does not check
        // the type itself.
        this.player = player as ExoPlayer
        playerListener = PlayerListener()
        this.player?.let {
            it.addListener(playerListener!!)
            // Seeds volume from the player so that reads before any onVolumeChanged still hold the
            // current level.
            volume = it.getVolume().toDouble()
        }
    }

    override fun checkPlayer(abstractPlayer: Any, extra: Any?): Boolean {
        return abstractPlayer is ExoPlayer
    }

    /**
     * Destroys the state manager and calls the super.detachPlayer().
     */
    override fun detachPlayer() {
        Media3StateManager.getInstance().destroy()
        super.detachPlayer()
    }

    /**
     * Removes the listener before clearing the fields so that no callback reaches a detached
     * adapter; with player null, onPlayerReadyState and onPlayWhenReadyChanged do nothing.
     */
    override fun detachPlayerOnSameThread() {
        player?.let {
            playerListener?.let { listener ->
                it.removeListener(listener)
            }
        }
        playerListener = null
        player = null
        super.detachPlayerOnSameThread()
    }

    //==================================== Overriden Methods from MediaSourceEventListener ==============================================================================

    override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData) {
        // Only video, default or the named selection-data string update the bitrate; for example,
        // an audio-only format change is ignored.
        if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO || mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT || (mediaLoadData.trackSelectionData as String?) == "BpkTestTrackSelectionData") {
            mediaLoadData.trackFormat?.let { format ->
                if (format.bitrate != Format.NO_VALUE) {
                    // Format.bitrate is in bits per second and integer division gives kbps, for
                    // example 2,500,000 becomes 2500 and 999 becomes 0.
                    bitrate = format.bitrate / 1000
				    notifyLayerSwitch(bitrate)
                }
            }
        }
    }

    override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, retryCount: Int) {
        // If analytics is not initialised the flag stays false, so a later load can still record
        // the URL.
        if (SmartLib.getInstance().isAnalyticsInitialized() && !requestedURLReceived) {
            requestedURLReceived = true
            LoggerManager.getInstance().printDebugLogs(TAG, "Requested URL: ${loadEventInfo.uri}")
            setCustomParameter("report.requestedURL", loadEventInfo.uri.toString())
        }
    }

    override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // Records the URI of the first completed load of the session under the redirected-URL
        // parameter.
        if (SmartLib.getInstance().isAnalyticsInitialized() && !redirectedURLReceived) {
            redirectedURLReceived = true
            LoggerManager.getInstance().printDebugLogs(TAG, "Resolved redirected URL: ${loadEventInfo.uri}")
            setCustomParameter("report.redirectedURL", loadEventInfo.uri.toString())
        }
    }

    override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {

    }

    override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        // A canceled load reports status 3003 with a name taken from the exception class; any
        // other load error sets status 200 and clears the error code.
        if (wasCanceled) {
            setStatusCode(3003)
            // Removes every occurrence, not only suffixes; for example, HttpDataSourceException
            // becomes HttpDataSource.
            val errorName = error.javaClass.getSimpleName().replace("Error".toRegex(), "")
                .replace("Exception".toRegex(), "")
            setPlayerErrorCode(errorName)
            notifyPlayerError(3003, errorName)
        } else {
            setStatusCode(200)
            setPlayerErrorCode("")
        }
    }

    override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaLoadData) {

    }

    /**
     * Also called on play-when-ready changes with the current state, so the same state can arrive
     * more than once.
     */
    fun onPlayerStateChangedEvent(state: Int) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Media3 state : $state")

        when (state) {
            Player.STATE_IDLE -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is idling")
                notifyClose()
            }
            Player.STATE_BUFFERING -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is buffering")
                // After start, buffering goes through onPlayerReadyState, which reads the player's
                // buffering state and reports a stall start.
                if (started) {
                    onPlayerReadyState()
                }
                if (!loading) {
                    loading = true
                    LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is loading ")
                    notifyLoading()
                }
            }
            Player.STATE_ENDED -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 reached end of content")
            }
            Player.STATE_READY -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is ready")
                onPlayerReadyState()
            }
            else -> {
                LoggerManager.getInstance().printErrorLogs(TAG, "ERROR : unknown playback state : $state")
            }
        }
    }

    /**
     * Live items report 0; otherwise it is the player's raw duration in milliseconds, which can be
     * C.TIME_UNSET when unknown.
     */
    private val playerDuration: Long
        get() = player?.let {
            if (it.isCurrentMediaItemLive()) {
                0L
            } else {
                it.duration
            }
        } ?: 0L

    private fun onPlayerReadyState() {
        player?.let {
            // The start branch needs both a fresh session and an idle previous state; it hands
            // this adapter to Media3StateManager as its listener, captures the duration and
            // reports the first image.
            if (!started && previousPlaybackState == Player.STATE_IDLE) {
                Media3StateManager.getInstance().init(it, this)
                duration = playerDuration.toDouble()
                notifyFirstImage()
                previousPlaybackState = Player.STATE_READY
                previousPlayWhenReady = true
                started = true
            } else {
                // State is read from the player rather than from the event, so the notifications
                // match what the player reports at this moment.
                val playWhenReady = it.getPlayWhenReady()
                val playbackState = it.getPlaybackState()
                // READY clears the error codes and ends a stall, BUFFERING starts one, and any
                // other state reports neither.
                when (playbackState) {
                    Player.STATE_READY -> {
                        setStatusCode(200)
                        setPlayerErrorCode("")
                        Media3StateManager.getInstance().forcePollPlayerPosition()
                        notifyStallEnd(playWhenReady)
                    }
                    Player.STATE_BUFFERING -> {
                        notifyStallStart()
                        Media3StateManager.getInstance().forcePollPlayerPosition()
                    }
                }
                // Resume or pause is reported on every pass; for example, pausing while ready
                // gives notifyStallEnd(false) and then notifyPause.
                if (playWhenReady) {
                    notifyResume()
                } else {
                    notifyPause()
                }
                previousPlaybackState = playbackState
                previousPlayWhenReady = playWhenReady
            }
        }
    }

    /**
     * Called by Media3StateManager; the position is stored as a double with no unit change.
     */
    override fun onUpdatePlayerPosition(player: ExoPlayer, position: Long) {
        this.position = position.toDouble()
    }

    override fun onSeek(exoPlayer: ExoPlayer, fromPosition: Long, toPosition: Long) {
        notifySeek(fromPosition, toPosition)
    }

    override fun releaseSessionPlayerObjects() {
        Media3StateManager.getInstance().destroy()
    }

    /**
     * Must run before a session's first ready event, or the start branch cannot run.
     */
    override fun initSessionPlayerObjects() {
        loading = false
        started = false
        requestedURLReceived = false
        redirectedURLReceived = false
        // -1 until a downstream format with a known bitrate arrives.
        bitrate = -1
        position = 0.0
        duration = 0.0
        previousPlayWhenReady = false
        previousPlaybackState = Player.STATE_IDLE
    }

    //==================================== Inner Classes ====================================================================

    inner class PlayerListener : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            onPlayerStateChangedEvent(playbackState)
        }

        /**
         * Re-sends the current playback state, so pausing or resuming takes the same path as a
         * state change.
         */
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            player?.let {
                onPlayerStateChangedEvent(it.getPlaybackState())
            }
        }

        override fun onPlayerError(abstractPlayer: PlaybackException) {
            LoggerManager.getInstance().printErrorLogs(TAG, "On player error : $abstractPlayer")
            // Playback errors use status 3002, with PlaybackException's numeric errorCode as the
            // error string.
            setStatusCode(3002)
            val code = abstractPlayer.errorCode.toString()
            setPlayerErrorCode(code)
            notifyPlayerError(3002, code)
        }

        override fun onVolumeChanged(volume:Float)
        {
            // The qualified this is needed because the parameter hides the adapter's volume field.
            this@Media3Adapter.volume = volume.toDouble()
            notifyVolumeChanged(this@Media3Adapter.volume)
        }

        override fun onMetadata(metadata: Metadata) {
            eventListener.onMetadata(metadata)
        }
    }

    companion object {
        private const val TAG = "BpkMedia3Adapter"
    }

}
