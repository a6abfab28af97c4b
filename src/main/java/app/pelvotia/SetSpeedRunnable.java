/*
 * Applies a time-shift playback speed to the controller's TvView when run. The speed is fixed at
 * construction, but the TvView is read at run time, and nothing happens if it is null.
 */
package app.pelvotia;

import android.media.PlaybackParams;
import android.media.tv.TvView;

import kotlin.jvm.internal.Intrinsics;

public final class SetSpeedRunnable implements Runnable {
    public final TvPlayerController owner;
    public final float speed;

    public SetSpeedRunnable(TvPlayerController tvPlayerController, float speed) {
        this.owner = tvPlayerController;
        this.speed = speed;
    }

    public final void run() {
        TvPlayerController tvPlayerController = this.owner;
        Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
        TvView tvView = tvPlayerController.tvView;
        if (tvView != null) {
            tvView.timeShiftSetPlaybackParams(new PlaybackParams().setSpeed(this.speed));
        }
    }
}
