package app.playback;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.List;

public final class BitrateLimitTrackSelection extends AdaptiveTrackSelection {
    public final BitrateLimitController controller;

    public BitrateLimitTrackSelection(BitrateLimitController bitrateLimitController, TrackGroup trackGroup, int[] tracks, int type, BandwidthMeter bandwidthMeter, List<AdaptiveTrackSelection.AdaptationCheckpoint> adaptationCheckpoints) {
        // Passes fixed values to the superclass: 10000, 25000 and 25000 ms, a 1279x719 size bound,
        // fractions 0.7 and 0.75, and the system clock.
        super(trackGroup, tracks, type, bandwidthMeter, 10000, 25000, 25000, 1279, 719, 0.7f, 0.75f, adaptationCheckpoints, Clock.DEFAULT);
        this.controller = bitrateLimitController;
    }

    @Override
    public final boolean isTrackExcluded(int index, long nowMs) {
        // Matching is by bitrate only, so a track whose bitrate equals that of any excluded format
        // is skipped, even at another resolution.
        Format format = getFormat(index);
        // A track is excluded when the controller lists a format with the same bitrate.
        for (Format excludedFormat : (ArrayList<Format>) this.controller.excludedFormats) {
            if (excludedFormat.bitrate == format.bitrate) {
                return true;
            }
        }
        // If no bitrate matches, the superclass's own exclusion still applies.
        return super.isTrackExcluded(index, nowMs);
    }
}
