package app.playback;

import android.content.Context;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class BitrateLimitTrackSelector extends DefaultTrackSelector {
    public final BitrateLimitController controller;

    /**
     * The same controller is kept here and passed to the factory, so both share one instance.
     */
    public BitrateLimitTrackSelector(Context activity, BitrateLimitController bitrateLimitController) {
        super(activity, new BitrateLimitTrackSelectionFactory(bitrateLimitController));
        this.controller = bitrateLimitController;
    }
}
