/*
 * Applies a quality pick from the dialog. The entry's trackIndex decides between clearing the
 * video override and pinning one track. Afterwards the quality button shows the entry's label.
 */
package app.player.ui;

import android.content.DialogInterface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.mivelio.kpluslite.LivePlayerActivity;

import java.util.ArrayList;

/** The quality picked: automatic (entry 0) clears the video override, a track fixes it. */
public class TrackSelectorAdapter implements DialogInterface.OnClickListener {
    private final LivePlayerActivity activity;
    private final ArrayList<TrackOption> options;

    public TrackSelectorAdapter(LivePlayerActivity activity, ArrayList<TrackOption> options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is a position in options, so the list must be in the same order as the dialog's
        // items.
        TrackOption option = options.get(which);
        // With no selector, or before tracks are mapped, info is null. The pick is then dropped
        // and the button label stays unchanged.
        MappingTrackSelector.MappedTrackInfo info = activity.trackSelector == null ? null
                : activity.trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return;
        }
        // Any negative trackIndex, such as the automatic entry's -1, clears all video overrides,
        // so the selector picks by bandwidth again.
        if (option.trackIndex < 0) {
            activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_VIDEO));
        } else {
            // Every video renderer is visited. Since setOverrideForType keeps one override per
            // track type, the last video renderer's group is the one that remains.
            for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
                if (info.getRendererType(renderer) == C.TRACK_TYPE_VIDEO) {
                    // groupIndex and trackIndex must be valid in that renderer's track groups, or
                    // get throws.
                    activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters().setOverrideForType(
                            new TrackSelectionOverride(info.getTrackGroups(renderer).get(option.groupIndex), option.trackIndex)));
                }
            }
        }
        // The label updates for both automatic and fixed picks.
        activity.trackButton.setText(option.name);
    }
}
