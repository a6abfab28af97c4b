/*
 * Shows a dialog with two buttons when no DRM session could be obtained. "Thử lại" restarts
 * playback and "Quay lại" leaves the player. Subclasses change only the message.
 */
package app.player.ui;

import android.app.Activity;

import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.LivePlayerActivity;

import internal.app.core.ui.RetryDialogOption;
import internal.shared.base.util.CommonHelpers;

/** No DRM session (network): retry or leave. */
public class SessionFailureAction implements Runnable {
    final LivePlayerActivity player;
    final Activity activity;

    public SessionFailureAction(LivePlayerActivity player, Activity activity) {
        this.player = player;
        this.activity = activity;
    }

    /**
     * Package-private and overridable, so SessionParseErrorAction can reuse the dialog and buttons
     * with its own text.
     */
    String message() {
        return "Không thể kết nối, vui lòng thử lại sau.";
    }

    @Override
    public void run() {
        // Returns without a dialog when the activity is no longer alive, so nothing is attached to
        // a screen that has gone.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        // The retry button calls startPlayback(null) again, and the back button goes through
        // exitPlayer rather than finish.
        CommonHelpers.getDialog(activity, 0, null, message(),
                new RetryDialogOption(2, "Thử lại", v -> player.startPlayback(null)),
                new RetryDialogOption(1, "Quay lại", v -> player.exitPlayer())).show();
    }
}
