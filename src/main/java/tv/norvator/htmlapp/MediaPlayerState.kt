/*
 * Keeps the last playback snapshot a player reported, its QoS counters and its audio and text
 * track choices, both adaptive and DVB. Every access goes through the object's monitor, so one
 * thread can write while another reads. store records a position together with a nanoTime stamp.
 * The position getters add the time elapsed since that stamp while playing. clear resets
 * everything, and writeQoSStatistics copies the counters under the lock, then serializes them
 * outside it.
 */
package tv.norvator.htmlapp

import android.media.tv.TvTrackInfo
import android.util.JsonWriter

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray

class MediaPlayerState {

    // All the following fields SHOULD be used with "synchronized"

    private var mSnapshotTime: Long = 0
    /**
     * Milliseconds, valid at mSnapshotTime.
     */
    private var mPositionSnapshot: Int = 0
    /**
     * Null or negative means no corrected position.
     */
    private var correctedPosSnapshot: Int? = null
    @get:Synchronized
    internal var duration: Int = -1
        private set
    private var mPlaying: Boolean = false
    /**
     * Elapsed time is added from the last store call's stamp, since storeForLive does not set a
     * stamp.
     */
    private var mPositionSnapshotLive: Long = 0

    // QoS FIELDS ---------------------------------------

    private var isInAdBreak = false

    private var audioStreamBitrate: Int = 0
    private var videoStreamBitrate: Int = 0
    private var observedBitrate: Long = 0
    /**
     * Accumulates across calls until clear.
     */
    private var droppedFrames: Int = 0

    // AUDIO & TEXT TRACKS ---------------------------------------------------------------------

    // HLS & DASH
    private var mAudioTrackIndex: Int = C.INDEX_UNSET
    /**
     * Defaults to EMPTY, so it is never null.
     */
    private var mAudioTrackGroups: TrackGroupArray = TrackGroupArray.EMPTY
    private var mSelectedAudioTrack: TrackGroup? = null
    private var mTextTrackIndex: Int = C.INDEX_UNSET
    private var mTextTrackGroups: TrackGroupArray = TrackGroupArray.EMPTY
    private var mSelectedTextTrack: TrackGroup? = null

    // DVB & MPEG-TS
    private var mAudioDvbTracks: List<TvTrackInfo> = emptyList()
    private var mAudioDvbTrackId: String? = null
    private var mTextDvbTracks: List<TvTrackInfo> = emptyList()
    private var mTextDvbTrackId: String? = null

    @get:Synchronized
    internal val audioTrackIndex: Int get() = mAudioTrackIndex

    @get:Synchronized
    internal val audioTrackGroups: TrackGroupArray get() = mAudioTrackGroups

    @get:Synchronized
    internal val selectedAudioTrack: TrackGroup? get() = mSelectedAudioTrack

    @get:Synchronized
    internal val textTrackIndex: Int get() = mTextTrackIndex

    @get:Synchronized
    internal val textTrackGroups: TrackGroupArray get() = mTextTrackGroups

    @get:Synchronized
    internal val selectedTextTrack: TrackGroup? get() = mSelectedTextTrack

    @get:Synchronized
    internal val audioDvbTracks: List<TvTrackInfo> get() = mAudioDvbTracks

    @get:Synchronized
    internal val audioDvbTrackId: String? get() = mAudioDvbTrackId

    @get:Synchronized
    internal val textDvbTracks: List<TvTrackInfo> get() = mTextDvbTracks

    @get:Synchronized
    internal val textDvbTrackId: String? get() = mTextDvbTrackId

    // LOGIC ----------------------------------------------

    @Synchronized
    internal fun store(
        nowNanos: Long,
        positionMs: Int,
        playing: Boolean,
        duration: Int,
        correctedPositionMs: Int?,
        isInAdBreak: Boolean?,
    ) {
        mSnapshotTime = nowNanos
        mPositionSnapshot = positionMs
        mPlaying = playing
        this.duration = duration
        this.correctedPosSnapshot = correctedPositionMs
        // Null keeps the previous ad-break state.
        if (isInAdBreak != null) {
            this.isInAdBreak = isInAdBreak
        }
    }

    /** Should be called for storing the "Live" playback position. */
    @Synchronized
    internal fun storeForLive(profPlaybackPosition: Long) {
        mPositionSnapshotLive = profPlaybackPosition
    }

    @Synchronized
    internal fun clear() {
        // Resets to not playing, duration -1 (unknown) and a corrected position of 0.
        store(0, 0, false, -1, 0, false)
        audioStreamBitrate = 0
        videoStreamBitrate = 0
        observedBitrate = 0
        droppedFrames = 0
        storeAudioTracks(C.INDEX_UNSET, TrackGroupArray.EMPTY, null)
        storeTextTracks(C.INDEX_UNSET, TrackGroupArray.EMPTY, null)
        mAudioDvbTrackId = null
        mTextDvbTrackId = null
        // Replaced with empty lists, not with null.
        storeAudioDvbTracks(emptyList())
        storeTextDvbTracks(emptyList())
    }

    @Synchronized
    internal fun storeAudioStreamBitrate(bitrate: Int) {
        audioStreamBitrate = bitrate
    }

    @Synchronized
    internal fun storeVideoStreamBitrate(bitrate: Int) {
        videoStreamBitrate = bitrate
    }

    @Synchronized
    internal fun storeObservedBitrate(openBitrate: Long) {
        observedBitrate = openBitrate
    }

    @Synchronized
    internal fun addDroppedFrames(droppedFrames: Int) {
        // Adds to the running total instead of replacing it.
        this.droppedFrames += droppedFrames
    }

    @Synchronized
    internal fun storeAudioTracks(
        audioTrackIndex: Int,
        audioTrackGroups: TrackGroupArray,
        selectedAudioTrack: TrackGroup?,
    ) {
        mAudioTrackIndex = audioTrackIndex
        mAudioTrackGroups = audioTrackGroups
        mSelectedAudioTrack = selectedAudioTrack
    }

    @Synchronized
    internal fun storeTextTracks(
        textTrackIndex: Int,
        textTrackGroups: TrackGroupArray,
        selectedTextTrack: TrackGroup?,
    ) {
        mTextTrackIndex = textTrackIndex
        mTextTrackGroups = textTrackGroups
        mSelectedTextTrack = selectedTextTrack
    }

    @Synchronized
    internal fun storeAudioDvbTracks(audioDvbTracks: List<TvTrackInfo>) {
        this.mAudioDvbTracks = audioDvbTracks
    }

    @Synchronized
    internal fun storeAudioDvbTrackId(audioDvbTrackId: String?) {
        this.mAudioDvbTrackId = audioDvbTrackId
    }

    @Synchronized
    internal fun storeTextDvbTracks(textDvbTracks: List<TvTrackInfo>) {
        this.mTextDvbTracks = textDvbTracks
    }

    @Synchronized
    internal fun storeTextDvbTrackId(textDvbTrackId: String?) {
        this.mTextDvbTrackId = textDvbTrackId
    }

    @get:Synchronized
    internal val position: Int
        get() {
            var pos = mPositionSnapshot
            if (mPlaying) {
                // Nanoseconds to milliseconds. Example: a snapshot of 10_000 ms taken 2.5 s ago
                // gives 12_500.
                pos += ((System.nanoTime() - mSnapshotTime) / 1_000_000L).toInt()
            }
            return when {
                // Negative values become 0. With duration 12_000, the 12_500 above returns 12_000.
                pos <= 0 -> 0
                duration > 0 && pos >= duration ->
                    // Clamp so the extrapolated position never runs past the duration.
                    duration

                else -> pos
            }
        }

    @get:Synchronized
    internal val livePosition: Long get() = this.mPositionSnapshotLive + if (mPlaying) ((System.nanoTime() - mSnapshotTime) / 1_000_000L) else 0L

    @get:Synchronized
    internal val correctedPosition: Int?
        get() {
            // Null and negative both report -1 at once, with no extrapolation.
            val correctedPosSnapshot = this.correctedPosSnapshot ?: -1
            if (correctedPosSnapshot < 0) return -1

            var pos = correctedPosSnapshot
            // During an ad break the corrected position stays frozen, even while playing.
            if (mPlaying && !isInAdBreak) {
                pos += ((System.nanoTime() - mSnapshotTime) / 1_000_000L).toInt()
            }
            return when {
                pos <= 0 -> 0
                duration > 0 && pos >= duration ->
                    // Clamp so the extrapolated position never runs past the duration.
                    duration

                else -> pos
            }
        }

    @get:Synchronized
    internal val isCurrentlyPlaying: Boolean get() = mPlaying

    internal fun writeQoSStatistics(w: JsonWriter) {
        // Copied under the lock so that JSON writing does not hold the monitor.
        val observedBitrate: Long
        val bitr: Int
        val droppedFrames: Int
        synchronized(this) {
            observedBitrate = this.observedBitrate
            // The audio and video stream bitrates are summed, for example 128_000 + 3_000_000
            // gives 3_128_000.
            bitr = this.audioStreamBitrate + this.videoStreamBitrate
            droppedFrames = this.droppedFrames
        }
        with(w) {
            beginObject()
            // Zero or less is written as JSON null, and so is br below.
            name("aob"); if (observedBitrate > 0) value(observedBitrate) else nullValue()
            name("br"); if (bitr > 0) value(bitr.toLong()) else nullValue()
            // Always written as a number, including 0.
            name("df"); value(droppedFrames.toLong())
            endObject()
        }
    }
}
