/*
 * Switches the screen between picture-in-picture and normal layout when run, swapping which of the
 * two player controllers runs at reduced quality. Each run first resets the background to black
 * and cancels any background image still loading. Entering PiP may then start a new load from
 * backgroundUrl, hide the PiP player's view and move the motion layout to its pip_active state.
 * Leaving PiP posts an activity command instead and restores full quality on the main player. The
 * activity's binding and both controllers must already be set, or the run throws.
 */
package app.pelvotia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import com.obteria.kplus.R;

import databinding.ActivityBinding;
import kotlin.jvm.internal.Intrinsics;
import tv.norvator.htmlapp.FullscreenActivity;

public final class PipEnterRunnable implements Runnable {

    public final FullscreenActivity activity;
    public final boolean pipActive;
    public final String backgroundUrl;

    public PipEnterRunnable(FullscreenActivity activity, boolean pipActive, String backgroundUrl) {
        this.activity = activity;
        this.pipActive = pipActive;
        this.backgroundUrl = backgroundUrl;
    }

    @Override
    public final void run() {
        FullscreenActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Black is applied on both paths, so when no new image loads the background stays black.
        ColorDrawable draw = new ColorDrawable(Color.BLACK);
        ActivityBinding binding = this$0.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((FrameLayout) binding.backgroundLayout).setBackground(draw);
        FutureTarget<Drawable> backgroundTarget = this$0.backgroundTarget;
        // The earlier request is cancelled and its reference dropped before any new one is stored,
        // so at most one load is tracked at a time.
        if (backgroundTarget != null) {
            backgroundTarget.cancel(true);
        }
        this$0.backgroundTarget = null;
        TvPlayerController tvPlayerController;
        if (!this.pipActive) {
            // The command is posted to the activity's handler, so it runs after this runnable
            // returns, not before the quality changes below.
            this$0.handler.post(new ActivityCommand(this$0, 7));
            TvPlayerController playerHandler = this$0.playerHandler;
            if (playerHandler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                throw null;
            }
            // Full quality is restored on the main player before the PiP player is lowered.
            playerHandler.setReducedQuality(false);
            tvPlayerController = this$0.playerPiPHandler;
            if (tvPlayerController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                throw null;
            }
        } else {
            String str = this.backgroundUrl;
            // A null or empty URL skips the load and leaves the background black.
            if (str != null && str.length() != 0) {
                ActivityBinding binding2 = this$0.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                View view = (FrameLayout) binding2.backgroundLayout;
                Context context = view.getContext();
                // Throws before Glide is called when the view has no context.
                if (context == null) {
                    throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                }
                // The request follows the lifecycle of the view's screen; the listener posts the
                // loaded drawable to the activity.
                FutureTarget<Drawable> target = Glide.with(view).load(str)
                        .listener(new DrawableLoadListener(str, this$0)).submit();
                this$0.backgroundTarget = target;
            }
            TvPlayerController tvPlayerController2 = this$0.playerPiPHandler;
            if (tvPlayerController2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playerPiPHandler");
                throw null;
            }
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            tvPlayerController2.playerView.setVisibility(View.INVISIBLE);
            ActivityBinding binding3 = this$0.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ((MotionLayout) binding3.motionLayout).transitionToState(R.id.pip_active);
            // When entering PiP the main player runs at reduced quality.
            tvPlayerController = this$0.playerHandler;
            if (tvPlayerController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playerHandler");
                throw null;
            }
        }
        // A single call sets reduced quality on the chosen controller: the main player when
        // entering PiP, the PiP player when leaving it.
        tvPlayerController.setReducedQuality(true);
    }
}
