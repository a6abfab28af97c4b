/*
 * Mutable snapshot of playback state for one player: track groups and selections, track info
 * lists, bitrates, dropped frames, position, duration and timing. reset and setPlayback update
 * their fields while holding the object's monitor. writeJson copies its three counters under the
 * same monitor before writing, so writers that also lock cannot change them halfway through.
 */
package app.pelvotia;

import android.util.JsonWriter;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

import android.media.tv.TvTrackInfo;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class PlaybackStats {

    /**
     * The track group arrays become the empty group array on reset, and each selected group
     * becomes null.
     */
    public TrackGroupArray textTracks;
    public TrackGroup textTrack;

    public TrackGroupArray audioTracks;
    public TrackGroup audioTrack;

    /**
     * Both lists are set to the shared empty list on reset.
     */
    public List<TvTrackInfo> subtitles;
    public List<TvTrackInfo> segments;

    public int videoBitrate;
    public int audioBitrate;
    public long activeBitrate;
    public int droppedFrames;

    public long startNanos;

    public boolean playing;
    public int duration;
    public int positionMs;

    public Integer initialPosition;

    public long timestampMs;
    public boolean autoPlay;

    /**
     * Restores the idle state: start time 0, position 0, not playing, duration -1, initial
     * position 0, autoPlay false, all counters 0, and empty tracks and lists. The nested
     * synchronized blocks re-enter the monitor already held, so the whole reset happens as one
     * locked step.
     */
    public final void reset() {
        synchronized (this) {
            setPlayback(0L, 0, false, -1, 0, Boolean.FALSE);
            this.videoBitrate = 0;
            this.audioBitrate = 0;
            this.activeBitrate = 0L;
            this.droppedFrames = 0;

            TrackGroupArray emptyArray = TrackGroupArray.EMPTY;
            Intrinsics.checkNotNullExpressionValue(emptyArray, "EMPTY");
            synchronized (this) {
                this.textTracks = emptyArray;
                this.textTrack = null;
            }
            synchronized (this) {
                this.audioTracks = emptyArray;
                this.audioTrack = null;
            }
            List empty = EmptyList.INSTANCE;
            synchronized (this) {
                this.segments = empty;
            }
            synchronized (this) {
                this.subtitles = empty;
            }
        }
    }

    /**
     * autoPlay is overwritten only when a non-null value is passed, so callers can update the rest
     * and keep the current setting. initialPosition, by contrast, is stored even when null.
     */
    public final synchronized void setPlayback(long startNanos, int positionMs, boolean playing, int duration, Integer initialPosition, Boolean autoPlay) {
        this.startNanos = startNanos;
        this.positionMs = positionMs;
        this.playing = playing;
        this.duration = duration;
        this.initialPosition = initialPosition;
        if (autoPlay != null) {
            this.autoPlay = autoPlay;
        }
    }

    // Writes the playback metrics as a JSON object: "aob" (activeBitrate),
    // "br" (video + audio bitrate) and "df" (dropped frames). Non-positive
    // bitrates are written as null.
    public final void writeJson(JsonWriter writer) throws IOException {
        long activeBitrate;
        int audioBitrate;
        int droppedFrames;
        synchronized (this) {
            activeBitrate = this.activeBitrate;
            // This local holds the video plus audio sum. For example, 3000000 + 128000 writes br
            // 3128000, while 0 + 0 writes null.
            audioBitrate = this.videoBitrate + this.audioBitrate;
            droppedFrames = this.droppedFrames;
        }
        writer.beginObject();
        writer.name("aob");
        if (activeBitrate > 0) {
            writer.value(activeBitrate);
        } else {
            writer.nullValue();
        }
        writer.name("br");
        if (audioBitrate > 0) {
            writer.value(audioBitrate);
        } else {
            writer.nullValue();
        }
        writer.name("df");
        writer.value(droppedFrames);
        writer.endObject();
    }
}
