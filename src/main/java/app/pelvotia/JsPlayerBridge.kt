/*
 * Connects page script in a WebView to the TV player: each annotated method is callable from
 * JavaScript and either reads shared playback state or schedules work on the controller. Queries
 * read PlaybackStats or the controller's playback state inside synchronized blocks, because
 * WebView calls these methods on its own bridge thread while playback updates that state
 * elsewhere. Commands are sent through the controller's runCommand, or wrapped in runnables posted
 * to its uiHandler so they run on that handler's thread rather than the bridge thread. Track lists
 * and details go back to the page as JSON strings built by the companion helpers. Lookups that
 * throw return null rather than raising into the page.
 */
package app.pelvotia

import android.content.Context
import android.media.MediaDrm
import android.media.tv.TvContract
import android.media.tv.TvTrackInfo
import android.os.Bundle
import android.util.JsonReader
import android.util.JsonWriter
import android.webkit.JavascriptInterface
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.TrackGroupArray
import mediaurl.MediaUrlParser
import tv.zenmetor.smartlib.SmartLib
import playback.StopCommand
import tuning.ChannelFallbackRunnable
import seek.SeekRunnable
import java.io.StringReader
import java.io.StringWriter

/**
 * Player bridge exposed to JavaScript.
 */
class JsPlayerBridge(
    private val ctx: Context,
    private val parent: PlayerHost,
    private val mediaPlayerState: PlaybackStats,
) {

    // Every player call goes through the concrete handler behind the parent.
    private val handler: TvPlayerController
        get() = parent as TvPlayerController

    @JavascriptInterface
    fun playInfo(infoStr: String) {
        // The JSON text is parsed into a MediaUrl, and the reader is closed by use even if parsing
        // throws. The result is then handed to the setup runnable with mode 0.
        val infoStream = StringReader(infoStr)
        val info = JsonReader(infoStream).use(MediaUrlParser::parse)
        handler.uiHandler.post(PlayerSetupRunnable(handler, info, 0))
    }

    @JavascriptInterface
    fun reloadStream(mediaUrlString: String) {
        // Parsing is the same as in playInfo. Only the mode passed to PlayerSetupRunnable differs:
        // 1 here, 0 there.
        val infoStream = StringReader(mediaUrlString)
        val info = JsonReader(infoStream).use(MediaUrlParser::parse)
        handler.uiHandler.post(PlayerSetupRunnable(handler, info, 1))
    }

    @JavascriptInterface
    fun playUrl(url: String) {
        // An HLS playlist url plays as HLS (video type 1), any other as progressive.
        val info = MediaUrl(url, if (url.contains(".m3u8")) 1 else 0, null, null, null)
        handler.uiHandler.post(PlayerSetupRunnable(handler, info, 0))
    }

    @JavascriptInterface
    fun getSelectedAudioTrack(): String? {
        return try {
            // The selected group and its index are both read inside one lock, so the index matches
            // the list the track came from. A null track returns early, from inside the lock.
            val state = handler.playbackState
            val index: Int
            val track: TrackGroup?
            synchronized(state) {
                track = state.audioTrack
                if (track == null) return null
                index = state.audioTracks.indexOf(track)
            }
            // A selected group that is no longer in the audio list gives null rather than an entry
            // with id -1.
            if (index == -1) return null
            trackGroupToJson(track, index)
        } catch (e: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun getAudioTracks(): String? {
        return try {
            val state = handler.playbackState
            // The JSON is built while the lock is held, so the list cannot change part way through
            // writing.
            synchronized(state) {
                trackGroupsToJson(state.audioTracks)
            }
        } catch (e: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun setAudioTrack(number: Int): Boolean {
        val player = handler.player
        if (player != null) {
            val state = handler.playbackState
            val audioTracks: TrackGroupArray
            synchronized(state) {
                // Only the array reference is taken under the lock. The group lookup and the
                // override that follows use that snapshot.
                audioTracks = state.audioTracks
            }
            if (number < audioTracks.length) {
                val trackGroup = audioTracks[number]
                val trackCount = trackGroup.length
                if (trackCount > 1) {
                    for (trackNumber in 0 until trackCount) {
                        val format = trackGroup.getFormat(trackNumber)
                        if (format.sampleMimeType == MimeTypes.AUDIO_E_AC3_JOC && handler.activity.supportsJoc()) {
                            // If the track is Enhanced Digital Plus for Atmos, check if it's supported.
                            val trackFunc = TrackOverrideLambda(trackGroup, trackNumber)
                            handler.uiHandler.post(PlayerActionRunnable(handler, trackFunc, 1))
                            return true
                        }
                    }
                }
                val trackFunc = TrackOverrideLambda(trackGroup, 0)
                handler.uiHandler.post(PlayerActionRunnable(handler, trackFunc, 1))
                return true
            }
        }
        // False is returned when no player exists or the index is not below the number of audio
        // groups.
        return false
    }

    @JavascriptInterface
    fun getSelectedTextTrack(): String? {
        try {
            val state = handler.playbackState
            val track = synchronized(state) {
                state.textTrack
            }
            if (track != null) {
                // The index is looked up in handler.getTrackGroups(), the same list getTextTracks
                // reports, so the id matches what the page was given.
                val index = handler.getTrackGroups().indexOf(track)
                if (index != -1) {
                    return trackGroupToJson(track, index)
                }
            } else {
                // No player text track selected: use the fallback track
                handler.findFallbackTrack().let {
                    // The pair's first element is the TvTrackInfo and its second is the index. A
                    // null track makes the whole call return null.
                    return tvTrackToJson(it.second, it.first ?: return null)
                }
            }
        } catch (e: Exception) { }
        // Reached when the selected group is missing from the list, or when a lookup throws.
        return null
    }

    @JavascriptInterface
    fun getTextTracks(): String? {
        return try {
            trackGroupsToJson(handler.getTrackGroups())
        } catch (e: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun setTextTrack(number: Int): Boolean {
        // With a player, the index picks from the player's text groups and always uses the group's
        // first track. Without a player, it picks from the tvView subtitle tracks.
        val player = handler.player
        if (player != null) {
            val state = handler.playbackState
            val textTracks = synchronized(state) {
                state.textTracks
            }
            if (number < textTracks.length) {
                val trackFunc = TrackOverrideLambda(textTracks[number], 0)
                handler.uiHandler.post(PlayerActionRunnable(handler, trackFunc, 1))
                return true
            }
            return false
        }
        // Both the tvView path and the case with neither player nor tvView return true.
        val tvView = handler.tvView
        if (tvView != null) {
            val track = tvView.getTracks(TvTrackInfo.TYPE_SUBTITLE)[number]
            tvView.selectTrack(TvTrackInfo.TYPE_SUBTITLE, track.id)
            return true
        }
        return true
    }

    @JavascriptInterface
    fun clearTextTrack(): Boolean {
        val player = handler.player
        if (player != null) {
            val state = handler.playbackState
            val track = synchronized(state) {
                state.textTrack
            }
            if (track != null) {
                // The override is cleared by the track's type, not by the group itself.
                val disabler = TrackOverrideClearer(track.type)
                handler.uiHandler.post(PlayerActionRunnable(handler, disabler, 1))
                return true
            }
            return false
        }
        val tvView = handler.tvView
        // Passing a null track id to selectTrack turns subtitles off on the TV input.
        tvView?.selectTrack(TvTrackInfo.TYPE_SUBTITLE, null)
        return true
    }

    @JavascriptInterface
    fun getDVBAudioTracks(): String? {
        return try {
            // These groups are built by the controller, not read from the player, and are
            // serialized the same way as player audio groups.
            trackGroupsToJson(handler.buildTrackGroups())
        } catch (e: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun getSelectedDVBAudioTrack(): String? {
        try {
            // The pair's first element is the pending TvTrackInfo, which may be null. Its second
            // element is the index sent as id.
            val tuple = handler.findPendingTrack()
            val index = tuple.second
            return tvTrackToJson(
                index,
                tuple.first ?: return null
            )
        } catch (e: Exception) {
            return null
        }
    }

    @JavascriptInterface
    fun setDVBAudioTrack(number: Int): Boolean {
        val tvView = handler.tvView
        if (tvView != null) {
            // The number indexes the current list of tvView audio tracks, and that track's id is
            // selected.
            val track = tvView.getTracks(TvTrackInfo.TYPE_AUDIO)[number]
            tvView.selectTrack(TvTrackInfo.TYPE_AUDIO, track.id)
            return true
        }
        return false
    }

    @JavascriptInterface
    fun isPlaying(): Boolean {
        synchronized(mediaPlayerState) {
            return mediaPlayerState.playing
        }
    }

    @JavascriptInterface
    fun getPosition(): Int {
        synchronized(mediaPlayerState) {
            val running = this.mediaPlayerState.playing
            // While playing, the nanoseconds elapsed since startNanos are converted to
            // milliseconds and added to the last known position. Example: positionMs 10000,
            // playing for 2.5 s, gives 12500. With a duration of 12000 the result is clamped to
            // 12000. A duration of 0 disables the clamp, and any result at or below 0 gives 0.
            val dur = if (running) (System.nanoTime() - mediaPlayerState.startNanos) / 1000000 else 0L
            val res = (mediaPlayerState.positionMs + dur).toInt()
            val finalRes = if (res <= 0) 0 else if (1 <= mediaPlayerState.duration && mediaPlayerState.duration <= res) mediaPlayerState.duration else res
            return finalRes
        }
    }

    @JavascriptInterface
    fun getLivePosition(): Long {
        synchronized(mediaPlayerState) {
            // Same elapsed-time extrapolation as getPosition, but based on timestampMs and without
            // any clamping.
            return mediaPlayerState.timestampMs + if (mediaPlayerState.playing) (System.nanoTime() - mediaPlayerState.startNanos) / 1000000 else 0L
        }
    }

    @JavascriptInterface
    @JvmOverloads
    fun getRecalculatedPosition(timePosition: Long, pipMode: Boolean = true): Long {
        val state = handler.streamSession
        return if (state != null) {
            // The input time is returned unchanged when no stream session exists or the session
            // returns null.
            state.getPositionForPlayback(timePosition, pipMode) ?: timePosition
        } else timePosition
    }

    @JavascriptInterface
    fun getCorrectedPosition(): Int {
        synchronized(mediaPlayerState) {
            // A missing or negative initialPosition gives -1.
            val delta = mediaPlayerState.initialPosition?.takeIf { it >= 0 } ?: return -1
            // Elapsed time is added only while playing and not in autoPlay, so with autoPlay the
            // stored initial position is returned, after clamping.
            val diff = if (mediaPlayerState.playing && !mediaPlayerState.autoPlay) {
                (System.nanoTime() - mediaPlayerState.startNanos) / 1000000
            } else 0L
            val res = (delta + diff).toInt()
            // Clamped the same way as getPosition: 0 or below gives 0, and past a known duration
            // gives the duration.
            return if (res <= 0)
                0
            else if (1 <= mediaPlayerState.duration && mediaPlayerState.duration <= res)
                mediaPlayerState.duration
            else res
        }
    }

    @JavascriptInterface
    fun getDuration(): Int {
        synchronized(mediaPlayerState) {
            return mediaPlayerState.duration
        }
    }

    @JavascriptInterface
    fun getQoSStatistics(): String {
        // PlaybackStats writes its own JSON into the writer. The buffered text is then returned.
        return StringWriter().use { sw ->
            JsonWriter(sw).also(mediaPlayerState::writeJson)
                .let { sw.toString() }
        }
    }

    @JavascriptInterface
    fun getPlayerCapabilities(): String {
        // A Widevine MediaDrm instance supplies the security level, system id and both HDCP
        // values. It is released once the JSON has been built.
        val drm = MediaDrm(C.WIDEVINE_UUID)
        val result = StringWriter().use { sw ->
            val writer = JsonWriter(sw)
            writer.beginObject()

            writer.name("drmSystemsWithInfo")
            writer.beginArray()
            writer.beginObject()
            writer.name("system")
            writer.value("Widevine")
            writer.name("level")
            writer.value(drm.getPropertyString("securityLevel"))
            writer.name("systemId")
            writer.value(drm.getPropertyString("systemId"))
            writer.endObject()

            // The PlayReady entry carries only its name, and is added only when the device
            // supports that scheme.
            if (MediaDrm.isCryptoSchemeSupported(C.PLAYREADY_UUID)) {
                writer.beginObject()
                writer.name("system")
                writer.value("PlayReady")
                writer.endObject()
            }

            writer.endArray()

            writer.name("hdcpLevel")
            writer.value(drm.getPropertyString("hdcpLevel"))

            writer.name("maxHdcpLevel")
            writer.value(drm.getPropertyString("maxHdcpLevel"))
            writer.endObject()
            sw.toString()
        }
        drm.release()
        return result
    }

    @JavascriptInterface
    fun getResolution(): String? {
        val config = ctx.resources.configuration
        // These sizes are in dp, not pixels, for example "960x540". If either value is 0, null is
        // returned.
        val width = config.screenWidthDp
        val height = config.screenHeightDp
        if (width != 0 && height != 0) {
            return "${width}x${height}"
        }
        return null
    }

    @JavascriptInterface
    fun getPlayerVersion(): String = "Media3 1.3.1"

    @JavascriptInterface
    fun setFocus(pipMode: Boolean) {
        // The same runnable type serves both focus and margin changes. The trailing 0 or 1 selects
        // which action it performs.
        handler.uiHandler.post(PlayerRunnable(handler, pipMode, 0))
    }

    @JavascriptInterface
    fun updateSubtitlesMargin(hasBanner: Boolean) {
        handler.uiHandler.post(PlayerRunnable(handler, hasBanner, 1))
    }

    @JavascriptInterface
    fun smartLibInit(analyticsAddress: String, nanoCDNHost: String, zenmetorDomainNames: String) {
        handler.uiHandler.post(
            Runnable {
                // The library is initialized with the application context, not the activity.
                SmartLib.getInstance().init(
                    handler.activity.applicationContext, analyticsAddress, nanoCDNHost, zenmetorDomainNames)
            })
    }

    @JavascriptInterface
    fun smartLibSetUUID(uuid: String) {
        handler.uiHandler.post { SmartLib.getInstance().setUUID(uuid) }
    }

    @JavascriptInterface
    fun smartLibSetLogLevel(smartLibLogLevel: Int) {
        handler.uiHandler.post(LogLevelRunnable(smartLibLogLevel))
    }

    @JavascriptInterface
    fun pause() {
        // The player command runs first. Then a view update is posted, and its code differs for
        // each of pause, resume, stop and toggle.
        handler.runCommand(PlayerCommand.pauseAction)
        handler.uiHandler.post(ViewActionRunnable(handler, 3))
    }

    @JavascriptInterface
    fun resume() {
        handler.runCommand(PlayerCommand.playAction)
        handler.uiHandler.post(ViewActionRunnable(handler, 2))
    }

    @JavascriptInterface
    fun stop() {
        handler.runCommand(StopCommand(7, handler))
        handler.uiHandler.post(ViewActionRunnable(handler, 0))
    }

    @JavascriptInterface
    fun togglePause() {
        handler.runCommand(PlayerCommand.togglePlayAction)
        handler.uiHandler.post(ViewActionRunnable(handler, 4))
    }

    @JavascriptInterface
    fun seekTo(position: Int) {
        // An absolute seek also posts a SeekRunnable for the same position. A relative seek,
        // below, only runs the player command.
        handler.runCommand(PlayerSeekLambda(position, 1))
        handler.uiHandler.post(SeekRunnable(position, 3, handler))
    }

    @JavascriptInterface
    fun seekRelative(position: Int) {
        handler.runCommand(PlayerSeekLambda(position, 0))
    }

    @JavascriptInterface
    fun getThumbnailDescription(dur: Long) {
        handler.uiHandler.post { handler.reportThumbnailDescription(dur) }
    }

    @JavascriptInterface
    fun hasThumbnails(): Boolean = false

    @JavascriptInterface
    fun setSpeed(factor: Float) {
        handler.uiHandler.post(SetSpeedRunnable(handler, factor))
    }

    @JavascriptInterface
    fun supportsInitialPosition(): Boolean = true

    @JavascriptInterface
    fun tuneToChannel(number: Long, inputId: String) {
        // Without a tvView, the call does nothing.
        val tvView = handler.tvView ?: return

        val old: Int
        val i: Int
        val channels = handler.channels
        i = channels.indexOfFirst { e -> e.id == number }
        old = handler.currentChannelIndex

        // The zap kind comes from the step between the old and new channel positions: +1 gives 1
        // and -1 gives 2. Any other step, or no current channel, gives 3. Example: moving from
        // index 4 to 5 gives 1.
        val zap = if (old != -1) {
            when (i - old) {
                -1 -> 2
                1 -> 1
                else -> 3
            }
        } else { 3 }
        val uri = TvContract.buildChannelUri(number)
        val params = Bundle()
        // 60 * 60 requests a time-shift duration of 3600 seconds, one hour.
        params.putInt("TS_DURATION_SECONDS", 60 * 60)
        // Purge any pending timer
        val mainHandler = handler.mainHandler;
        // A null token removes every pending callback and message on mainHandler, which cancels a
        // fallback timer left by an earlier tune.
        mainHandler.removeCallbacksAndMessages(null)
        // Play the current channel
        handler.uiHandler.post(TuneRunnable(handler, i, tvView, inputId, uri, params, zap))
        // Only single-step zaps (1 or 2) arm a fallback. It runs 30,000 ms, 30 seconds, after the
        // tune is posted unless a later tune clears it first.
        if (zap != 3) {
            // Start a new timer
            mainHandler.postDelayed(ChannelFallbackRunnable(handler, i, tvView, inputId), 30_000)
        }
    }

    companion object {
        private fun trackGroupsToJson(array: TrackGroupArray): String {
            return StringWriter().use { sw ->
                val writer = JsonWriter(sw)
                writer.beginArray()
                // Each entry's id is its position in the array, which is the number the setters
                // expect. Language, sample MIME type and bitrate come from the group's first
                // format only.
                for (trackNumber in 0 until array.length) {
                    val trackGroup = array[trackNumber]
                    val format = trackGroup.getFormat(0)

                    writer.beginObject()
                    writer.name("id")
                    writer.value(trackNumber)

                    writer.name("language")
                    writer.value(format.language)

                    writer.name("type")
                    writer.value(format.sampleMimeType)

                    writer.name("bitrate")
                    writer.value(format.bitrate)

                    writer.endObject()
                }
                writer.endArray()
                sw.toString()
            }
        }

        private fun trackGroupToJson(group: TrackGroup?, number: Int): String {
            // A null group still produces an object with the given id and null language and type.
            // Here type is the container MIME type, not the sample MIME type used in lists.
            val format = group?.getFormat(0)

            return StringWriter().use { sw ->
                val writer = JsonWriter(sw)
                writer.beginObject()
                writer.name("id")
                writer.value(number)

                writer.name("language")
                writer.value(format?.language)

                writer.name("type")
                writer.value(format?.containerMimeType)
                writer.endObject()
                sw.toString()
            }
        }

        private fun tvTrackToJson(number: Int, tvTrack: TvTrackInfo): String {
            // The Format is built only to carry the TV track's language. The type field is always
            // written as an empty string.
            val format = Format.Builder()
                .setId(tvTrack.id)
                .setLanguage(tvTrack.language)
                .setContainerMimeType("")
                .build()
            return StringWriter().use { sw ->
                val writer = JsonWriter(sw)

                writer.beginObject()
                writer.name("id")
                writer.value(number)

                writer.name("language")
                writer.value(format.language)

                writer.name("type")
                writer.value("")

                writer.endObject()
                sw.toString()
            }
        }
    }
}
