/*
 * Holds an action and runs it later against an object the controller owns. Mode 0 passes the
 * action the controller's player, and any other mode passes it the controller's track selector.
 * The target is read from the controller when the runnable runs, not when it is built.
 */
package app.pelvotia;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;
import app.playback.BitrateLimitTrackSelector;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerActionRunnable implements Runnable {
    public final Function1 action;
    public final int mode;
    public final TvPlayerController owner;

    public PlayerActionRunnable(TvPlayerController tvPlayerController, Function1 action, int mode) {
        this.mode = mode;
        this.owner = tvPlayerController;
        this.action = action;
    }

    public final void run() {
        int mode = this.mode;
        Function1 action = this.action;
        TvPlayerController tvPlayerController = this.owner;
        // If the chosen target is still null at run time, the action is dropped silently; it is
        // not queued or retried.
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                Intrinsics.checkNotNullParameter(action, "$action");
                ExoPlayer exoPlayer = tvPlayerController.player;
                if (exoPlayer != null) {
                    action.invoke(exoPlayer);
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                Intrinsics.checkNotNullParameter(action, "$action");
                BitrateLimitTrackSelector bitrateLimitTrackSelector = tvPlayerController.trackSelector;
                if (bitrateLimitTrackSelector != null) {
                    action.invoke(bitrateLimitTrackSelector);
                    return;
                }
                return;
        }
    }
}
