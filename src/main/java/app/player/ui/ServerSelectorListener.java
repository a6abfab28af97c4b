/*
 * Handles a pick in the server dialog. It records the chosen server key, sets or clears the
 * alternate manifest URL, then restarts playback.
 */
package app.player.ui;

import android.content.DialogInterface;

import com.mivelio.kpluslite.Channel;
import com.mivelio.kpluslite.LivePlayerActivity;

import java.util.ArrayList;

/** Position 0 is the default server, then the CDN servers in Channel.cdnServer's order: restarts on the one picked. */
public class ServerSelectorListener implements DialogInterface.OnClickListener {
    private final LivePlayerActivity activity;

    public ServerSelectorListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed even when there is no playback info, but nothing is restarted.
        if (activity.playbackInfo == null) {
            return;
        }
        // Position 0 maps to key 0, and position n maps to the nth key of Channel.cdnServer in its
        // iteration order. For example, with keys [3, 7], position 2 gives trackIndex 7.
        activity.trackIndex = which == 0 ? 0 : new ArrayList<>(Channel.cdnServer.keySet()).get(which - 1);
        // A null altUrl means the default server. Any other pick derives the manifest URL from the
        // same streamUrl and the chosen key.
        activity.playbackInfo.altUrl = which == 0 ? null
                : internal.shared.base.util.CommonHelpers.getManifestUrl(activity.playbackInfo.streamUrl, activity.trackIndex);
        // Restarts with a null session, the same call SessionFailureAction's retry makes.
        activity.startPlayback(null);
    }
}
