/*
 * Runnable posted for a TvPlayerController that carries an action code and a flag. For action 0 it
 * works out which of the activity's two players, main or picture-in-picture, should give up the
 * active slot. The flag and the controller's tag pick one candidate, and the swap happens only
 * when that player's mode is 1. Every other action edits the layout of the controller's subtitle
 * view. Both player handlers must already be set on the activity before action 0 runs, or an
 * uninitialized-property exception is thrown.
 */
package app.pelvotia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obteria.kplus.R;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

// Action 0 swaps the main and PiP players when the matching player is in mode 1;
// any other action moves the subtitle view up (850 px bottom margin) or back down.
public final class PlayerRunnable implements Runnable {

    public final int action;
    public final TvPlayerController handler;
    public final boolean enabled;

    public PlayerRunnable(TvPlayerController handler, boolean enabled, int action) {
        this.action = action;
        this.handler = handler;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int action = this.action;
        boolean enabled = this.enabled;
        TvPlayerController tvPlayerController = this.handler;
        FrameLayout.LayoutParams params = null;
        switch (action) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                    FullscreenActivity fullscreenActivity = tvPlayerController.activity;
                    String playerName = tvPlayerController.tag;
                    Intrinsics.checkNotNullParameter(playerName, "playerName");
                    // The main player is checked when the flag is set on the "player" controller
                    // or cleared on the "playerPiP" controller. A swap here returns at once, so
                    // the PiP check below does not also run.
                    if (enabled && Intrinsics.areEqual(playerName, "player") || !enabled && Intrinsics.areEqual(playerName, "playerPiP")) {
                        TvPlayerController mainPlayer = fullscreenActivity.playerHandler;
                        if (mainPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                            throw null;
                        }
                        if (mainPlayer.mode == 1) {
                            TvPlayerController pipPlayer = fullscreenActivity.playerPiPHandler;
                            if (pipPlayer == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                                throw null;
                            }
                            fullscreenActivity.switchPlayers(mainPlayer, pipPlayer, R.id.player_active);
                            return;
                        }
                    }
                    // The mirror case checks the PiP player's mode and swaps toward
                    // R.id.pip_active. For example, tag playerPiP with the flag set lands only
                    // here. A tag other than player or playerPiP matches neither branch, so
                    // nothing happens.
                    if (enabled && Intrinsics.areEqual(playerName, "playerPiP") || !enabled && Intrinsics.areEqual(playerName, "player")) {
                        TvPlayerController pipPlayer = fullscreenActivity.playerPiPHandler;
                        if (pipPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                            throw null;
                        }
                        if (pipPlayer.mode == 1) {
                            TvPlayerController mainPlayer = fullscreenActivity.playerHandler;
                            if (mainPlayer == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                                throw null;
                            }
                            fullscreenActivity.switchPlayers(pipPlayer, mainPlayer, R.id.pip_active);
                        }
                    }
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
                    View subtitleView = tvPlayerController.playerView.getSubtitleView();
                    // A missing subtitle view, or one whose layout params are not FrameLayout
                    // params, is left untouched.
                    if (subtitleView != null) {
                        ViewGroup.LayoutParams layoutParams = subtitleView.getLayoutParams();
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            params = (FrameLayout.LayoutParams) layoutParams;
                        }
                        if (params != null) {
                            params.bottomMargin = enabled ? 850 : 0;
                            // The changed params are set back on the view so the new margin takes
                            // effect in the next layout pass.
                            subtitleView.setLayoutParams(params);
                        }
                    }
                    return;
                }
        }
    }
}
