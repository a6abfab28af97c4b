package app.playback;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.google.common.collect.ImmutableList;

/**
 * Hands the shared controller to every adaptive selection it builds, so all selections read the
 * same excluded-format list.
 */
public final class BitrateLimitTrackSelectionFactory extends AdaptiveTrackSelection.Factory {
    public final BitrateLimitController controller;

    public BitrateLimitTrackSelectionFactory(BitrateLimitController bitrateLimitController) {
        this.controller = bitrateLimitController;
    }

    @Override
    public final AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup trackGroup, int[] tracks, int type, BandwidthMeter bandwidthMeter, ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint> adaptationCheckpoints) {
        return new BitrateLimitTrackSelection(this.controller, trackGroup, tracks, type, bandwidthMeter, adaptationCheckpoints);
    }
}
