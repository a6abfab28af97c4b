/*
 * Runs one of several TvView or activity actions on the controller, chosen by mode. The TvView is
 * read at run time, and every TvView action is skipped when it is null.
 */
package app.pelvotia;

import android.media.tv.TvView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewActionRunnable implements Runnable {
    public final int mode;
    public final TvPlayerController owner;

    public ViewActionRunnable(TvPlayerController tvPlayerController, int mode) {
        this.mode = mode;
        this.owner = tvPlayerController;
    }

    public final void run() {
        int mode = this.mode;
        TvPlayerController tvPlayerController = this.owner;
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                // Mode 0 sets the current channel index to -1 before resetting the view, so the
                // index is cleared even when there is no TvView.
                tvPlayerController.currentChannelIndex = -1;
                TvView tvView = tvPlayerController.tvView;
                if (tvView != null) {
                    tvView.reset();
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                // Mode 1 does not touch the view; it sends a reconnectStream event through the
                // activity under the controller's tag, with no payload.
                tvPlayerController.activity.sendEvent(tvPlayerController.tag, "reconnectStream", null);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                TvView tvView2 = tvPlayerController.tvView;
                if (tvView2 != null) {
                    tvView2.timeShiftResume();
                    return;
                }
                return;
            case 3:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                TvView tvView3 = tvPlayerController.tvView;
                if (tvView3 != null) {
                    tvView3.timeShiftPause();
                    return;
                }
                return;
            // Mode 3 and every unlisted mode both pause time shift; only mode 2 resumes it.
            default:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                TvView tvView4 = tvPlayerController.tvView;
                if (tvView4 != null) {
                    tvView4.timeShiftPause();
                    return;
                }
                return;
        }
    }
}
