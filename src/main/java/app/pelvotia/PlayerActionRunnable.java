package app.pelvotia;

import androidx.media3.exoplayer.ExoPlayer;

import app.callbacks.BridgeCall;
import app.playback.BitrateLimitTrackSelector;
import g3.i_2;

/**
 * Hands the owner's ExoPlayer (mode 0) or its BitrateLimitTrackSelector (any other mode) to the
 * action. Nothing is queued: if that target is still null, the action is simply not run.
 */
public final class PlayerActionRunnable implements Runnable {
    public final BridgeCall action;
    public final int mode;
    public final TvPlayerController owner;

    public PlayerActionRunnable(TvPlayerController tvPlayerController, BridgeCall action, int mode) {
        this.mode = mode;
        this.owner = tvPlayerController;
        this.action = action;
    }

    public final void run() {
        int mode = this.mode;
        BridgeCall action = this.action;
        TvPlayerController tvPlayerController = this.owner;
        switch (mode) {
            case 0:
                i_2.o(tvPlayerController, "this$0");
                i_2.o(action, "$action");
                ExoPlayer exoPlayer = tvPlayerController.player;
                if (exoPlayer != null) {
                    action.invoke(exoPlayer);
                    return;
                }
                return;
            default:
                i_2.o(tvPlayerController, "this$0");
                i_2.o(action, "$action");
                // This stays null unless player setup found a BitrateLimitTrackSelector, so
                // selector actions can be skipped even after setup.
                BitrateLimitTrackSelector bitrateLimitTrackSelector = tvPlayerController.trackSelector;
                if (bitrateLimitTrackSelector != null) {
                    action.invoke(bitrateLimitTrackSelector);
                    return;
                }
                return;
        }
    }
}
