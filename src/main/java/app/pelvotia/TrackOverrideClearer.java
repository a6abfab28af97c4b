/*
 * Function that removes every track-selection override of one track type from the given selector
 * and returns Unit.
 */
package app.pelvotia;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.playback.BitrateLimitTrackSelector;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrackOverrideClearer extends Lambda implements Function1 {
    public final int $type;

    public TrackOverrideClearer(int i) {
        super(1);
        this.$type = i;
    }

    @Override
    public final Object invoke(Object obj) {
        DefaultTrackSelector bitrateLimitTrackSelector = (BitrateLimitTrackSelector) obj;
        Intrinsics.checkNotNullParameter(bitrateLimitTrackSelector, "it");
        // buildUponParameters starts from the current parameters, so only the overrides of $type
        // change and all other settings carry over.
        bitrateLimitTrackSelector.setParameters(bitrateLimitTrackSelector.buildUponParameters().clearOverridesOfType(this.$type));
        return Unit.INSTANCE;
    }
}
