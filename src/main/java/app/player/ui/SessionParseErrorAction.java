/*
 * Same retry-or-leave dialog as SessionFailureAction, with a different message only.
 */
package app.player.ui;

import android.app.Activity;

import com.mivelio.kpluslite.LivePlayerActivity;

/** The DRM session answer could not be read: retry or leave. */
public class SessionParseErrorAction extends SessionFailureAction {
    public SessionParseErrorAction(LivePlayerActivity player, Activity activity) {
        super(player, activity);
    }

    @Override
    String message() {
        return "Không thể tải dữ liệu, vui lòng thử lại sau.";
    }
}
