/*
 * Function that forces the given selector to pick one track, at the stored index, from the stored
 * track group, and returns Unit.
 */
package app.pelvotia;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.playback.BitrateLimitTrackSelector;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrackOverrideLambda extends Lambda implements Function1 {
    public final TrackGroup $selection;
    public final int $index;

    public TrackOverrideLambda(TrackGroup trackGroup, int i) {
        super(1);
        this.$selection = trackGroup;
        this.$index = i;
    }

    @Override
    public final Object invoke(Object obj) {
        DefaultTrackSelector bitrateLimitTrackSelector = (BitrateLimitTrackSelector) obj;
        Intrinsics.checkNotNullParameter(bitrateLimitTrackSelector, "it");
        // setOverrideForType first drops any override for the same track type, so at most one such
        // override remains. The index must lie within the group's track count, or the override
        // constructor throws.
        bitrateLimitTrackSelector.setParameters(bitrateLimitTrackSelector.buildUponParameters().setOverrideForType(new TrackSelectionOverride(this.$selection, this.$index)));
        return Unit.INSTANCE;
    }
}
