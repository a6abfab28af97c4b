/*
 * Drives an ExoPlayer for a fullscreen activity and reports what happens to the page through
 * activity.sendEvent, mostly as JSON strings. requestStreamUrl may first ask the stream session
 * for a url, then hands off to prepareSource, which builds an HLS, DASH or progressive media
 * source and starts playback; releasePlayer and reset tear that state down again. Player and
 * analytics callbacks refresh the shared playbackState and turn state, track, format and error
 * changes into page events; many of these accesses synchronize on playbackState itself.
 * onTracksChanged fills videoGroups, which handleKeyStatuses later reads to exclude formats whose
 * key ids the DRM reports with status 2. Commands from other classes are posted to uiHandler and
 * run there through PlayerActionRunnable.
 */
package app.pelvotia

import android.content.res.Resources
import android.media.MediaCodec
import android.media.tv.TvContract
import android.media.tv.TvTrackInfo
import android.media.tv.TvView
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.JsonWriter
import android.view.View
import android.view.WindowManager
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.ui.PlayerView
import app.channels.ChannelEntry
import app.common.DrmRequest
import app.drm.DrmErrorType
import app.playback.BitrateLimitTrackSelector
import app.playback.DrmSessionProvider
import app.playback.ExoPlayerFactory
import app.playback.PlaybackErrorCode
import app.playback.PlaybackHolder
import app.playback.SharedEventHub
import app.playback.PlayerCallback
import java.io.IOException
import java.io.StringWriter
import tv.zenmetor.smartlib.ad.AdBreakData
import tv.norvator.htmlapp.FullscreenActivity

/**
 * tag is passed as the first argument of every sendEvent call made here. playerView must be
 * non-null by the time onPlayerStateChanged sees STATE_READY with play requested, because it is
 * dereferenced with !! there. tvView is optional and is only hidden on reset.
 */
class TvPlayerController(
    @JvmField val tag: String?,
    @JvmField val uiHandler: Handler,
    @JvmField val activity: FullscreenActivity,
    @JvmField val tvView: TvView?,
    @JvmField val playerView: PlayerView?,
    @JvmField var mode: Int,
) : PlayerHost, Player.Listener, AnalyticsListener, WebViewBridge, PlayerCallback {

    /**
     * Built in init with a reference to this controller. prepareSource passes it to
     * createDrmSessionManager as the load error handling policy for DASH streams.
     */
    val drmCallback: DrmKeyStatusPolicy
    /**
     * Bound to the main looper, unlike uiHandler. Answers to stream url requests are posted here
     * before prepareSource runs.
     */
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Read by buildChannelSwitchBundle with wrap-around indexing, so it must not be empty when
     * that method runs: floorMod by a size of 0 throws ArithmeticException.
     */
    @JvmField val channels: MutableList<ChannelEntry> = mutableListOf()
    @JvmField var currentChannelIndex: Int = -1
    /**
     * Holds the neighbour channel uris announced by the last buildChannelSwitchBundle call. They
     * are kept so the next call can report which uris dropped out. The array starts empty, so the
     * first call reports nothing dropped.
     */
    var lastChannelUris: Array<String> = arrayOf()
    /**
     * updatePlaybackState checks the current position against these breaks to flag ad playback.
     * reset replaces the list with a new empty one.
     */
    var adBreaks: MutableList<AdBreakData> = mutableListOf()

    /**
     * playbackHolder, player and trackSelector are set to null together in releasePlayer. That
     * method only tears down a player when playbackHolder is non-null.
     */
    @JvmField var playbackHolder: PlaybackHolder? = null
    @JvmField var player: ExoPlayer? = null
    /**
     * prepareSource uses it to build data sources and the DRM session manager, and releasePlayer
     * reads it. Either method throws if it was never assigned.
     */
    lateinit var exoFactory: ExoPlayerFactory
    @JvmField var trackSelector: BitrateLimitTrackSelector? = null

    /**
     * Holds the callback holder of the newest outstanding url request. A newer request or
     * releasePlayer first sets its callback to null.
     */
    var pendingRequest: CallbackHolder? = null
    /**
     * When non-null, url resolution goes through this session and start positions are mapped by
     * it. updatePlaybackState also reads its bookmark position.
     */
    @JvmField var streamSession: SmartLibManager? = null

    @JvmField var initialized: Boolean = false

    /**
     * Cleared and refilled on every onTracksChanged call. handleKeyStatuses uses it to find the
     * currently selected video group.
     */
    val videoGroups = mutableListOf<Tracks.Group>()

    /**
     * Starts with duration -1 and empty track lists, so readers get empty arrays rather than nulls
     * before any tracks are known.
     */
    @JvmField val playbackState = PlaybackStats().apply {
        duration = -1
        audioTracks = TrackGroupArray.EMPTY
        textTracks = TrackGroupArray.EMPTY
        subtitles = listOf()
        segments = listOf()
    }

    /**
     * One-time guard for the reduced-resolution retry in onPlayerError. It is set on the uiHandler
     * thread, right before the player is prepared again.
     */
    @JvmField var fallbackApplied = false

    init {
        drmCallback = DrmKeyStatusPolicy(this)
    }

    /**
     * Posts the call so that it runs later on uiHandler's thread. The target is always the player,
     * never the track selector.
     */
    fun postToUi(call: Function1<Any?, Any?>) {
        uiHandler.post { invokeCallback(call, false) }
    }

    /** Runs the call on the player (or, with onSelector, on the track selector) if there is one. */
    fun invokeCallback(call: Function1<Any?, Any?>, onSelector: Boolean) {
        // The runnable is run at once on the calling thread, not posted. The third argument is 1
        // to target the track selector and 0 to target the player.
        PlayerActionRunnable(this, call, if (onSelector) 1 else 0).run()
    }

    /** Runs a player command on the UI thread. */
    fun runCommand(call: Function1<Any?, Any?>) {
        // Behaves exactly like postToUi, so commands always reach the player and never the track
        // selector.
        postToUi(call)
    }

    /**
     * Adds the formats of the selected video group whose common PSSH data contains one of the key
     * ids reported with status code 2 (output not allowed) to the excluded formats of the track
     * selector.
     */
    fun handleKeyStatuses(keyStatuses: List<ExoMediaDrm.KeyStatus>) {
        // Only keys reported with status code 2 count; if none are, the excluded formats are left
        // untouched.
        val openKeyIds = keyStatuses
            .filter { it.statusCode == 2 }
            .map { it.keyId }
        if (openKeyIds.isEmpty()) return
        val selectedVideoTrackGroup =
            videoGroups.find { it.isSelected }?.mediaTrackGroup
        // No selected video group, or an empty one, yields no formats, so nothing is added to the
        // excluded list.
        val openKeyStatusesTrackFormats = if (selectedVideoTrackGroup == null || selectedVideoTrackGroup.length == 0) {
            emptyList<Format>()
        } else {
            // Every format of the selected group is copied, so the DRM data of each format can be
            // checked on its own.
            val formats = ArrayList<Format>(selectedVideoTrackGroup.length)
            for (i in 0 until selectedVideoTrackGroup.length) {
                formats.add(selectedVideoTrackGroup.getFormat(i))
            }
            // BitrateComparator only decides the order in which matching formats are added to the
            // excluded list. A single format needs no sort.
            if (formats.size > 1) {
                val comparator = BitrateComparator()
                formats.sortWith(comparator)
            }
            formats
        }
        openKeyStatusesTrackFormats.forEach { format ->
            val drmInitData = format.drmInitData ?: return@forEach
            for (drmInitDataSchemeDataCount in 0 until drmInitData.schemeDataCount) {
                val schema = drmInitData.get(drmInitDataSchemeDataCount)
                // Only scheme data tagged with the common PSSH UUID is searched for key ids.
                // Widevine or PlayReady specific entries are ignored.
                val pssoRequiresUuid = if (schema.uuid == C.COMMON_PSSH_UUID) schema else null
                if (pssoRequiresUuid != null) {
                    // The key id is matched as text inside the hex form of the PSSH data. For
                    // example, key id bytes 0x0A 0xFF become "0aff", which matches any PSSH hex
                    // that contains "0aff".
                    val assetKid = toHex(schema.data)
                    openKeyIds.forEach { openKeyId ->
                        if (assetKid.contains(toHex(openKeyId))) {
                            // Nothing is added when there is no track selector or it exposes no
                            // controller.
                            trackSelector?.controller?.excludedFormats?.add(format)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the media source for the url (HLS, DASH with a DRM session manager, or progressive),
     * attaches the stream session's event listener and starts playback.
     */
    fun prepareSource(
        holder: PlaybackHolder,
        source: MediaUrl,
        url: String
    ) {
        // holder.player must be an ExoPlayer; otherwise the cast throws ClassCastException.
        val player = holder.player as ExoPlayer
        val exoFactory = this.exoFactory
        // When source.drm is null, the system, license url and custom data fields are all null.
        val drmRequest =
            DrmRequest(source.drm?.system, source.drm?.laurl, source.drm?.customData, 11)
        val loadErrorHandlingPolicy = drmCallback
        val uri = Uri.parse(url)
        val mediaSource: MediaSource
        // The holder's hub serves as the transfer listener for the media data sources, so it must
        // be a SharedEventHub.
        val transferListener = holder.hub as SharedEventHub
        val dataSourceFactory = exoFactory.createDataSourceFactory(transferListener)
        // 1: HLS, 16: DASH, anything else: progressive
        when (source.videoType) {
            1 -> {
                val mediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build()
                val hlsMediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory)
                mediaSource = hlsMediaSourceFactory.createMediaSource(mediaItem)
            }
            16 -> {
                // Only the exact string "PlayReady" selects the PlayReady UUID. Any other value,
                // null included, selects Widevine.
                val uuid = when (drmRequest.drmSystem) {
                    "PlayReady" -> C.PLAYREADY_UUID
                    else -> C.WIDEVINE_UUID
                }

                // If the device does not support the scheme, the manager is null and
                // DrmSessionProvider receives null instead of the exception being thrown further.
                val drmSessionManager =
                    try {
                        exoFactory.createDrmSessionManager(
                            drmRequest,
                            loadErrorHandlingPolicy,
                            transferListener,
                            uuid
                        )
                    } catch (e: UnsupportedDrmException) {
                        null
                    }

                val mediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType(MimeTypes.APPLICATION_MPD)
                    .build()

                val chunkSourceFactory = DefaultDashChunkSource.Factory(dataSourceFactory)
                // The manifest data source is created with a null transfer listener. As a result
                // only chunk loads report to the hub, and manifest loads do not.
                val factory = DashMediaSource.Factory(
                    chunkSourceFactory,
                    exoFactory.createDataSourceFactory(null))
                    .setDrmSessionManagerProvider(DrmSessionProvider(drmSessionManager))
                mediaSource = factory.createMediaSource(mediaItem)
            }
            else -> {
                val mediaItem = MediaItem.Builder().setUri(uri).build()
                val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
                mediaSource = factory.createMediaSource(mediaItem)
            }
        }

        // When the holder has a session with a media source listener, that listener gets load
        // events on exoFactory.eventHandler.
        val holderSession = holder.session as SmartLibManager?
        if (holderSession != null) {
            val eventListener = holderSession.listener as MediaSourceEventListener?
            if (eventListener != null) {
                mediaSource.addEventListener(exoFactory.eventHandler, eventListener)
            }
        }
        // initialPosition is passed to seekTo, which takes milliseconds. A null value means no
        // seek is made.
        val positionUs = source.initialPosition
        if (positionUs != null) {
            var positionMs = positionUs
            // Only positive positions on a non-live item are mapped through the stream session.
            // isCurrentMediaItemLive reads the item still loaded in the player, because
            // setMediaSource below has not replaced it yet.
            if (positionMs > 0 && !player.isCurrentMediaItemLive) {
                val streamSession = this.streamSession
                val positionForPlayback = streamSession?.getPositionForPlayback(
                    positionUs, true
                )
                if (positionForPlayback != null) {
                    positionMs = positionForPlayback
                }
            }
            // The seek comes before setMediaSource. That call then gets resetPosition false
            // whenever a position was given, so the seek is kept. For example, initialPosition
            // 30000 mapped by the session to 45000 gives seekTo(45000) and setMediaSource(source,
            // false). A null position gives no seek and resetPosition true.
            player.seekTo(positionMs)
        }
        player.setMediaSource(mediaSource, positionUs == null)
        // playWhenReady is set after prepare, so playback starts as soon as the player reaches the
        // ready state.
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * Each TvTrackInfo becomes a group holding one format that carries only the id, the language
     * and an empty container MIME type. The input order is kept.
     */
    fun toTrackGroups(tracks: List<TvTrackInfo>): TrackGroupArray {
        val trackGroups = tracks.map { tv ->
            val format = Format.Builder()
                .setId(tv.id)
                .setLanguage(tv.language)
                .setContainerMimeType("")
                .build()
            TrackGroup(format)
        }
        return TrackGroupArray(*trackGroups.toTypedArray<TrackGroup>())
    }

    fun buildTrackGroups(): TrackGroupArray {
        // Only reading the list reference is locked; the groups are then built outside the lock.
        val segments = synchronized(playbackState) { playbackState.segments }
        return toTrackGroups(segments)
    }


    /**
     * eventNumber 1 announces the next two channels (+1, +2), 2 announces the previous two (-1,
     * -2), and other non-zero values announce one channel on each side (+1, -1).
     */
    fun buildChannelSwitchBundle(previousChannel: Int, eventNumber: Int): Bundle {
        val channelEntry = channels[previousChannel]
        val result = TvContract.buildChannelUri(channelEntry.id)

        // Offsets of the two neighbouring channels to announce
        val nextChannels: Pair<Int, Int> =
            when (eventNumber) {
                0 -> throw NullPointerException()
                1 -> Pair(1, 2)
                2 -> Pair(-1, -2)
                else -> Pair(1, -1)
            }

        // floorMod wraps the offsets around the list. With 5 channels, previousChannel 4 and
        // eventNumber 1, the picks are indices 0 and 1. With previousChannel 0 and eventNumber 2,
        // they are floorMod(-1, 5) = 4 and floorMod(-2, 5) = 3.
        val firstChannel = channels[Math.floorMod(nextChannels.first + previousChannel, channels.size)]
        val secondChannel = channels[Math.floorMod(nextChannels.second + previousChannel, channels.size)]

        val bundle = Bundle()

        // A copy is taken before lastChannelUris is overwritten, so the dropped list can be
        // computed against the previous announcement.
        val prevChannelUris = lastChannelUris.clone()

        val addChannelList = arrayOf(
            TvContract.buildChannelUri(firstChannel.id).toString(),
            TvContract.buildChannelUri(secondChannel.id).toString()
        )

        lastChannelUris = addChannelList
        bundle.putStringArray("nextChannelUri", lastChannelUris)
        // Dropped uris are those announced last time but not this time. If the previous list was
        // [A, B] and the new one is [B, C], dropped is [A].
        val dropped = prevChannelUris.subtract(lastChannelUris.toSet()).toTypedArray()
        bundle.putStringArray("droppedChannelUri", dropped)
        // playChannelUri is the uri of the channel at index previousChannel itself.
        bundle.putString("playChannelUri", result.toString())
        // The duration sent is fixed at 3600 seconds on every call.
        bundle.putInt("TS_DURATION_SECONDS", 3600)
        return bundle
    }


    /**
     * The caller must ensure one segment has a null id. Otherwise indexOfFirst gives -1 and the
     * list access throws IndexOutOfBoundsException. The pair holds the first such entry and its
     * index.
     */
    fun findPendingTrack(): Pair<TvTrackInfo, Int> {
        val segments = synchronized(playbackState) {
            playbackState.segments
        }
        val index = segments.indexOfFirst {
            it.id == null
        }
        return Pair(segments[index], index)
    }

    /**
     * Works like findPendingTrack but over subtitles. It needs at least one subtitle with a null
     * id, or the access at index -1 throws.
     */
    fun findFallbackTrack(): Pair<TvTrackInfo, Int> {
        val subtitles = synchronized(playbackState) {
            playbackState.subtitles
        }
        val index = subtitles.indexOfFirst {
            it.id == null
        }
        return Pair(subtitles[index], index)
    }


    /**
     * Requests the playback url through the stream session when there is one, otherwise prepares
     * the source with the url directly.
     */
    fun requestStreamUrl(holder: PlaybackHolder, source: MediaUrl) {
        val session = this.streamSession
        if (session != null) {
            // 'this' is PlayerCallback
            SmartLibManager.instance = this
            val callback = CallbackHolder()
            // The answer is handled on the main looper. A null url refreshes the playback state
            // and posts the notPlaying command instead of preparing a source.
            callback.callback = { url: String? ->
                mainHandler.post({
                    if (url != null) {
                        prepareSource(holder, source, url)
                    } else {
                        updatePlaybackState()
                        postToUi(PlayerCommand.notPlaying)
                    }
                })
            }
            // The earlier request no longer holds a callback to run once this one replaces it.
            pendingRequest?.apply { this.callback = null }
            pendingRequest = callback
            session.getURL(source.url, callback, uiHandler)
        } else {
            // Without a session, the source url is played as given.
            prepareSource(holder, source, source.url)
        }
    }

    /**
     * With a player, the text groups come from ExoPlayer's track info. Without one, they are built
     * from the TvTrackInfo subtitle list.
     */
    fun getTrackGroups(): TrackGroupArray {
        val selectedPlayer = player
        return if (selectedPlayer != null)
            synchronized(playbackState) { playbackState.textTracks }
        else toTrackGroups(synchronized(playbackState) { playbackState.subtitles })
    }

    fun releasePlayer() {
        val previousHolder = playbackHolder
        if (previousHolder != null) {
            // The fields are cleared before the old player is released, so code that reads player
            // afterwards sees null.
            playbackHolder = null
            player = null
            trackSelector = null
            // Fails when the factory was never initialized
            val exoFactory = this@TvPlayerController.exoFactory
            (previousHolder.session as SmartLibManager?)?.stopSession()
            (previousHolder.player as ExoPlayer).release()
            // The release time is taken before the lock. It is recorded only when this holder's
            // hub is still the shared instance, so releasing an older holder leaves lastRelease
            // unchanged.
            val transferListener = previousHolder.hub as SharedEventHub?
            val removeTime = SystemClock.elapsedRealtime()
            synchronized(SharedEventHub.LOCK) {
                if (transferListener === SharedEventHub.instance) {
                    SharedEventHub.lastRelease = removeTime
                }
            }
        }
        // An outstanding url request is detached even when no player was created yet.
        val callback = pendingRequest
        if (callback != null) {
            callback.callback = null
            pendingRequest = null
        }
    }

    /**
     * Produces JSON such as
     * {"category":"error","message":"ERROR_CODE_TIMEOUT","playerError":{"messageCode":...,"code":...,"category":...}}.
     * The playerError object appears only when subError is given.
     */
    fun reportError(category: String, message: String, subError: PlaybackErrorCode? = null) {
        val jsonString = StringWriter().use {
            JsonWriter(it).apply {
                beginObject()
                name("category").value(category)
                name("message").value(message)
                if (subError != null) {
                    val errorMessage = subError.subErrorCode
                    name("playerError").apply {
                        beginObject()
                        name("messageCode").value(subError.codeName)
                        name("code").value(subError.errorCode)
                        name("category").value(
                            PlaybackErrorCode.categoryName(subError.category)
                        )
                        // The mapping description is added only for a non-zero subErrorCode.
                        if (errorMessage != 0) {
                            name("errorMappingDescription").value(
                                PlaybackErrorCode.mappingDescription(errorMessage)
                            )
                        }
                        endObject()
                    }
                }
                endObject()
            }
            it.toString()
        }
        activity.sendEvent(tag, "error", jsonString)
    }

    /**
     * Does nothing without a player. When enabled, video is capped at 60% of the system display
     * size; for example 1920x1080 gives 1152x648. When disabled, both limits are Int.MAX_VALUE,
     * which removes the cap.
     */
    fun setReducedQuality(enable: Boolean) {
        val selectedPlayer = player ?: return
        val screenWidth = 0.6
        val screenHeight = 0.6
        val displayMetrics = Resources.getSystem().displayMetrics
        val defaultScreenWidth = displayMetrics.widthPixels
        val defaultScreenHeight = displayMetrics.heightPixels
        val width = if (enable) (screenWidth * defaultScreenWidth).toInt() else Int.MAX_VALUE
        val height = if (enable) (screenHeight * defaultScreenHeight).toInt() else Int.MAX_VALUE
        // buildUpon keeps every other track selection setting and changes only the maximum video
        // size.
        selectedPlayer.trackSelectionParameters = selectedPlayer.trackSelectionParameters
            .buildUpon()
            .setMaxVideoSize(width, height)
            .build()
    }

    /**
     * Ad breaks are cleared first, then the player is released. The TV view is hidden and the
     * stats are reset last.
     */
    fun reset() {
        adBreaks = mutableListOf()
        releasePlayer()
        tvView?.visibility = View.GONE

        playbackState.reset()
    }

    fun updatePlaybackState() {
        val exoPlayer = player
        // The timestamp is taken once at the start and passed to setPlayback together with the
        // values sampled here.
        val time = System.nanoTime()
        if (exoPlayer != null) {
            // Counts as playing when the player is ready and play is requested. Playback
            // suppression is not taken into account here.
            val isPlaying = exoPlayer.playbackState == Player.STATE_READY && exoPlayer.playWhenReady
            val duration = exoPlayer.duration
            // An unknown duration is stored as -1. A known one is truncated to Int, which fits
            // values up to Int.MAX_VALUE milliseconds.
            val durationInt = if (duration == C.TIME_UNSET) -1 else duration.toInt()
            val mainStreamOffset = streamSession?.positionForBookmark
            val position = player?.currentPosition
            // A break covers the half-open range from its start to start plus duration. With start
            // 60000 and duration 30000, position 89999 counts as ad but 90000 does not.
            val isAd = position != null && adBreaks.any { adBreak: AdBreakData ->
                val adBreakOffset = adBreak.startPosition.toLong()
                position in adBreakOffset until (adBreakOffset + adBreak.duration)
            }
            // Live broadcast should track position
            if (exoPlayer.isCurrentMediaItemLive) {
                val window = exoPlayer.currentTimeline.getWindow(
                    exoPlayer.currentMediaItemIndex,
                    Timeline.Window()
                )
                synchronized(playbackState) {
                    // Gives an absolute time as window start plus position. For example,
                    // windowStartTimeMs 1000000 plus position 5000 stores 1005000.
                    playbackState.timestampMs = window.windowStartTimeMs + exoPlayer.currentPosition
                }
            }
            playbackState.setPlayback(
                time,
                exoPlayer.currentPosition.toInt(),
                isPlaying,
                durationInt,
                mainStreamOffset?.toInt(),
                isAd)
        } else {
            // Without a player, all stats return to their reset values.
            playbackState.reset()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        updatePlaybackState()
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        updatePlaybackState()
    }

    /**
     * A suppressed player sends "paused". An unsuppressed player that is ready with play requested
     * sends info 702. Any other combination sends nothing.
     */
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        updatePlaybackState()
        val selectedPlayer = player
        val isReady = (selectedPlayer?.playbackState == Player.STATE_READY)
        val isSuppressed = (playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE)
        val playWhenReady = player?.playWhenReady == true
        if (isSuppressed) {
            activity.sendEvent(tag, "paused", null)
        } else if (isReady && playWhenReady) {
            activity.sendEvent(tag, "info", "702")
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val exception = (error as? ExoPlaybackException)?.cause
        // The retry runs only when the cause is a MediaCodec.CryptoException whose message has one
        // of the two key texts, and no retry was made before.
        if (exception is MediaCodec.CryptoException &&
            (exception.message?.contains("Crypto key not available") == true ||
                    exception.message?.contains("requested key has not been loaded") == true) &&
            fallbackApplied == false) {
            // Caps video at 480x272 on the track selector. The player is then prepared again on
            // uiHandler, and no error event is sent.
            trackSelector?.buildUponParameters()
                ?.setMaxVideoSize(480, 272)
                ?.build()
                ?.let { trackSelector?.setParameters(it) }
            uiHandler.post {
                fallbackApplied = true
                player?.prepare()
            }
            return
        } else if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            postToUi(PlayerCommand.prepareAction)
        } else {
            // The cause chain is walked from the playback error to a DrmSessionException, then a
            // MediaDrmCallbackException, and finally an HTTP response code error. The response
            // body is decoded as UTF-8.
            val callbackException =
                (error.cause as? DrmSession.DrmSessionException)?.cause as? MediaDrmCallbackException
            // Null means no license callback failure, which leads to the generic mapping below. An
            // empty string means the callback failed but gave no readable HTTP body, which maps to
            // COMMON.
            val responseText = if (callbackException != null) {
                (callbackException.cause as? HttpDataSource.InvalidResponseCodeException)
                    ?.responseBody
                    ?.let { String(it, Charsets.UTF_8) } ?: ""
            } else {
                null
            }
            // A body of "bad system" or "no vmp" picks its own type. Any other non-empty body
            // gives null, so the error falls through to the generic mapping.
            val drmErrorType = when (responseText) {
                "bad system" -> DrmErrorType.BAD_SYSTEM
                "no vmp" -> DrmErrorType.VMP
                "" -> DrmErrorType.COMMON
                else -> null
            }
            if (drmErrorType != null) {
                val message = drmErrorType.name
                updatePlaybackState()
                // The DRM error JSON has a fixed category and description. Only the message and
                // code depend on drmErrorType.
                val jsonString = StringWriter().use {
                    JsonWriter(it).apply {
                        beginObject()
                        name("category").value("error")
                        name("message").value(message)
                        name("playerError").apply {
                            beginObject()
                            name("code").value(drmErrorType.code)
                            name("category").value("encrypted media error")
                            name("errorMappingDescription").value("DRM license rejected")
                            endObject()
                        }
                        endObject()
                    }
                    it.toString()
                }
                activity.sendEvent(tag, "error", jsonString)
                return
            }
            // Each known PlaybackException code maps to the PlaybackErrorCode of the same name.
            // Any other code maps to ERROR_CODE_UNSPECIFIED.
            val defaultExceptionType =
                when (error.errorCode) {
                    PlaybackException.ERROR_CODE_REMOTE_ERROR -> PlaybackErrorCode.ERROR_CODE_REMOTE_ERROR
                    PlaybackException.ERROR_CODE_TIMEOUT -> PlaybackErrorCode.ERROR_CODE_TIMEOUT
                    PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> PlaybackErrorCode.ERROR_CODE_FAILED_RUNTIME_CHECK
                    PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> PlaybackErrorCode.ERROR_CODE_AUDIO_TRACK_INIT_FAILED
                    PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> PlaybackErrorCode.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED
                    PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> PlaybackErrorCode.ERROR_CODE_IO_UNSPECIFIED
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> PlaybackErrorCode.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> PlaybackErrorCode.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
                    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> PlaybackErrorCode.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE
                    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> PlaybackErrorCode.ERROR_CODE_IO_BAD_HTTP_STATUS
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> PlaybackErrorCode.ERROR_CODE_IO_FILE_NOT_FOUND
                    PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> PlaybackErrorCode.ERROR_CODE_IO_NO_PERMISSION
                    PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> PlaybackErrorCode.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED
                    PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> PlaybackErrorCode.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> PlaybackErrorCode.ERROR_CODE_PARSING_CONTAINER_MALFORMED
                    PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> PlaybackErrorCode.ERROR_CODE_PARSING_MANIFEST_MALFORMED
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> PlaybackErrorCode.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
                    PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> PlaybackErrorCode.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED
                    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED -> PlaybackErrorCode.ERROR_CODE_DECODER_INIT_FAILED
                    PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> PlaybackErrorCode.ERROR_CODE_DECODER_QUERY_FAILED
                    PlaybackException.ERROR_CODE_DECODING_FAILED -> PlaybackErrorCode.ERROR_CODE_DECODING_FAILED
                    PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> PlaybackErrorCode.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
                    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> PlaybackErrorCode.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED
                    PlaybackException.ERROR_CODE_DRM_UNSPECIFIED -> PlaybackErrorCode.ERROR_CODE_DRM_UNSPECIFIED
                    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED -> PlaybackErrorCode.ERROR_CODE_DRM_SCHEME_UNSUPPORTED
                    PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED -> PlaybackErrorCode.ERROR_CODE_DRM_PROVISIONING_FAILED
                    PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR -> PlaybackErrorCode.ERROR_CODE_DRM_CONTENT_ERROR
                    PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED -> PlaybackErrorCode.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED
                    PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION -> PlaybackErrorCode.ERROR_CODE_DRM_DISALLOWED_OPERATION
                    PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR -> PlaybackErrorCode.ERROR_CODE_DRM_SYSTEM_ERROR
                    PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED -> PlaybackErrorCode.ERROR_CODE_DRM_DEVICE_REVOKED
                    PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED -> PlaybackErrorCode.ERROR_CODE_DRM_LICENSE_EXPIRED
                    else -> PlaybackErrorCode.ERROR_CODE_UNSPECIFIED
                }
            val message = defaultExceptionType.name
            updatePlaybackState()
            this.reportError("error", message, defaultExceptionType)
        }
    }

    /**
     * The screen is kept on only in the ready state with play requested and no suppression. IDLE,
     * ENDED and a paused READY clear the flag. BUFFERING and unknown states return without
     * touching it.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, @Player.State playbackState: Int) {
        updatePlaybackState()
        when (playbackState) {
            Player.STATE_IDLE -> activity.sendEvent(tag, "stopped", null)
            Player.STATE_BUFFERING -> {
                // Buffering with play requested and no suppression sends info 701; otherwise it
                // sends "paused".
                if (playWhenReady && player?.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                    activity.sendEvent(tag, "info", "701")
                } else {
                    activity.sendEvent(tag, "paused", null)
                }
                return
            }
            Player.STATE_READY -> {
                if (playWhenReady && player?.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                    playerView!!.visibility = View.VISIBLE
                    activity.sendEvent(tag, "info", "702")
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    return
                }
                activity.sendEvent(tag, "paused", null)
            }
            Player.STATE_ENDED -> activity.sendEvent(tag, "completed", null)
            else -> return
        }
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Nothing is sent unless the player is ready and unsuppressed. With no player, the suppression
     * check compares null with NONE, so it counts as suppressed and nothing is sent.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        updatePlaybackState()
        val isReady = player?.playbackState == Player.STATE_READY
        val isSuppressed = player?.playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE
        if (isReady && !isSuppressed) {
            if (player?.playWhenReady == true) {
                activity.sendEvent(tag, "info", "702")
            } else {
                activity.sendEvent(tag, "paused", null)
            }
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        updatePlaybackState()
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        updatePlaybackState()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTracksChanged(tracks: Tracks) {
        val audioTrackGroups: MutableList<Pair<TrackGroup, Boolean>> = mutableListOf()
        val textTrackGroups: MutableList<Pair<TrackGroup, Boolean>> = mutableListOf()

        // Video groups are replaced on every track change, so only the current tracks' groups
        // stay in the list.
        videoGroups.clear()
        tracks.groups.forEach { group ->
            when (group.type) {
                C.TRACK_TYPE_AUDIO -> audioTrackGroups.add(Pair(group.mediaTrackGroup, group.isSelected))
                C.TRACK_TYPE_TEXT -> textTrackGroups.add(Pair(group.mediaTrackGroup, group.isSelected))
                C.TRACK_TYPE_VIDEO -> videoGroups.add(group)
                else -> {}
            }
        }

        // The audio and text lists are replaced only when this change contains groups of that
        // type. Otherwise the earlier arrays stay in playbackState. The selected group is the
        // first one marked selected, or null.
        if (audioTrackGroups.isNotEmpty()) {
            val newValue = TrackGroupArray(*audioTrackGroups.map { it.first }.toTypedArray())
            val selectedValue = audioTrackGroups.find { it.second }?.first
            synchronized(playbackState) {
                playbackState.audioTracks = newValue
                playbackState.audioTrack = selectedValue
            }
        }
        if (textTrackGroups.isNotEmpty()) {
            val newValue = TrackGroupArray(*textTrackGroups.map { it.first }.toTypedArray())
            val selectedValue = textTrackGroups.find { it.second }?.first
            synchronized(playbackState) {
                playbackState.textTracks = newValue
                playbackState.textTrack = selectedValue
            }
        }
        // Info 703 is sent on every track change, even one with no audio or text groups.
        activity.sendEvent(tag, "info", "703")
    }

    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
    }

    override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long) {
    }

    /**
     * Sends {"codec": ...} with the audio format's codecs string. A null codecs value is written
     * as JSON null.
     */
    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        val jsonString = StringWriter()
                .use {
                    JsonWriter(it).apply {
                        beginObject()
                        name("codec").value(format.codecs)
                        endObject()
                    }
                    it.toString()
                }
        activity.sendEvent(tag, "audioInputFormatChanged", jsonString)
    }

    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long
    ) {
    }

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long
    ) {
        synchronized(playbackState) {
            // Counts accumulate across calls rather than replacing the previous value.
            playbackState.droppedFrames += droppedFrames
        }
    }


    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
    }

    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long) {
    }

    /**
     * Width and height are written as they are, so an unknown size appears as Format.NO_VALUE.
     * onDownstreamFormatChanged writes null in that case instead.
     */
    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        val jsonString = StringWriter()
                .use {
                    JsonWriter(it).apply {
                        beginObject()
                        name("codec").value(format.codecs)
                        name("width").value(format.width)
                        name("height").value(format.height)
                        endObject()
                    }
                    it.toString()
                }
        activity.sendEvent(tag, "videoInputFormatChanged", jsonString)
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
    }

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
        error.message
    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {
    }

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {
    }

    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {
    }

    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
    }

    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
    }

    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        error.message
    }

    override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
    }

    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, reason: Int) {
        updatePlaybackState()
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
    }

    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: Int) {
    }

    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: Boolean) {
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        error.message
    }

    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {
    }

    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
    }

    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, reason: Int) {
        updatePlaybackState()
    }

    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        updatePlaybackState()
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        // Loads without a track format send no event and leave the bitrates unchanged.
        val trackFormat = mediaLoadData.trackFormat ?: return
        val jsonString = StringWriter()
            .use {
                JsonWriter(it).apply {
                    beginObject()
                    name("track").value(when (mediaLoadData.trackType) {
                        C.TRACK_TYPE_VIDEO -> "video"
                        C.TRACK_TYPE_AUDIO -> "audio"
                        C.TRACK_TYPE_TEXT -> "text"
                        else -> null
                    })
                    name("id").value(trackFormat.id)
                    name("language").value(trackFormat.language)
                    // Format.NO_VALUE fields become JSON null, so the page never sees -1 for
                    // bitrate, width or height.
                    name("bitrate").value(if (trackFormat.bitrate == Format.NO_VALUE) null else trackFormat.bitrate)
                    name("width").value(if (trackFormat.width == Format.NO_VALUE) null else trackFormat.width)
                    name("height").value(if (trackFormat.height == Format.NO_VALUE) null else trackFormat.height)
                    endObject()
                }
                it.toString()
            }
        activity.sendEvent(tag, "downstreamFormatChanged", jsonString)
        // Bitrates are stored as they are, so an unknown bitrate reaches playbackState as
        // Format.NO_VALUE. Text and other track types store nothing.
        when (mediaLoadData.trackType) {
            C.TRACK_TYPE_VIDEO -> {
                synchronized(playbackState) {
                    playbackState.videoBitrate = trackFormat.bitrate
                }
            }
            C.TRACK_TYPE_AUDIO -> {
                synchronized(playbackState) {
                    playbackState.audioBitrate = trackFormat.bitrate
                }
            }
        }
    }

    override fun onUpstreamDiscarded(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
    }

    override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrate: Long) {
        synchronized(playbackState) {
            // Each sample replaces the previous bitrate rather than averaging with it.
            playbackState.activeBitrate = bitrate
        }
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
    }

    override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
    }

    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {
    }

    /**
     * Sends the page the thumbnail track (DASH image adaptation set) of the period playing at the
     * position, or null when the stream has none.
     */
    fun reportThumbnailDescription(positionMs: Long) {
        var description: ThumbnailDescription? = null
        val manifest = player?.currentManifest as? DashManifest
        if (manifest != null) {
            for (index in 0 until manifest.periodCount) {
                val period = manifest.getPeriod(index)
                val periodDurationMs = manifest.getPeriodDurationMs(index)
                if (positionMs < period.startMs ||
                    (periodDurationMs != C.TIME_UNSET && positionMs >= period.startMs + periodDurationMs)) continue
                val representation = period.adaptationSets
                    .firstOrNull { it.type == C.TRACK_TYPE_IMAGE }?.representations?.firstOrNull() ?: continue
                val format = representation.format
                description = ThumbnailDescription(format.id, Uri.parse(representation.baseUrls[0].url),
                    format.bitrate, format.tileCountHorizontal, format.tileCountVertical,
                    period.startMs, periodDurationMs, format.width, format.height)
            }
        }
        val json = description?.let { d ->
            StringWriter().use {
                JsonWriter(it).apply {
                    beginObject()
                    name("id").value(d.thumbnailId)
                    name("uri").value(d.uri.toString())
                    name("bitrate").value(d.bitrate)
                    name("tileCountHorizontal").value(d.tileCountHorizontal)
                    name("tileCountVertical").value(d.tileCountVertical)
                    name("startTimeMs").value(d.startTimeMs)
                    name("durationMs").value(d.durationMs)
                    name("imageWidth").value(d.imageWidth)
                    name("imageHeight").value(d.imageHeight)
                    endObject()
                }
                it.toString()
            }
        }
        // When no thumbnail track matches, the event is sent with null data.
        activity.sendEvent(tag, "thumbnailDescription", json)
    }

    companion object {


        /**
         * Writes two lowercase hex digits per byte, and a null array gives an empty string. For
         * example, bytes 0x0A and 0xFF give "0aff".
         */
        @JvmStatic
        fun toHex(bytes: ByteArray?): String {
            if (bytes == null) {
                return ""
            }
            val ret = StringBuilder()
            for (b in bytes) {
                // The mask stops sign extension: byte 0xFF becomes -1 as an Int, which would give
                // "ffffffff", but masked it is 255 and gives "ff".
                val hex = Integer.toHexString(b.toInt() and 0xff)
                // Single-digit values are left-padded, so 0x0A gives "0a" rather than "a" and key
                // id matching stays aligned.
                ret.append(if (hex.length == 1) "0" else "")
                ret.append(hex)
            }
            return ret.toString()
        }
    }
}
