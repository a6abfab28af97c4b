/*
 * Tunes the controller's TvView to a channel when run, first recording the channel index on the
 * controller. After tuning, it sends an app-private command to the same input. The command carries
 * the bundle that buildChannelSwitchBundle builds from the index and mode.
 */
package app.pelvotia;

import android.media.tv.TvView;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class TuneRunnable implements Runnable {
    public final Uri channelUri;
    public final String inputId;
    public final TvView view;
    public final TvPlayerController owner;
    public final int sessionId;
    public final Bundle tuneParams;
    public final int mode;

    public TuneRunnable(TvPlayerController tvPlayerController, int sessionId, TvView tvView, String inputId, Uri uri, Bundle bundle, int mode) {
        this.owner = tvPlayerController;
        this.sessionId = sessionId;
        this.view = tvView;
        this.inputId = inputId;
        this.channelUri = uri;
        this.tuneParams = bundle;
        this.mode = mode;
    }

    public final void run() {
        TvPlayerController tvPlayerController = this.owner;
        Intrinsics.checkNotNullParameter(tvPlayerController, "this$0");
        TvView tvView = this.view;
        Intrinsics.checkNotNullParameter(tvView, "$it");
        String str = this.inputId;
        Intrinsics.checkNotNullParameter(str, "$inputId");
        Bundle bundle = this.tuneParams;
        Intrinsics.checkNotNullParameter(bundle, "$tuneParams");
        int mode = this.mode;

        int index = this.sessionId;
        // The index is recorded before tuning, so the controller already holds the new value while
        // the tune is in progress.
        tvPlayerController.currentChannelIndex = index;
        // Player setup hides this view with INVISIBLE.
        tvView.setVisibility(View.VISIBLE);
        tvView.tune(str, this.channelUri, bundle);
        // The command name is the input id with .FCC appended; for example, input id tv.in gives
        // tv.in.FCC.
        tvView.sendAppPrivateCommand(str.concat(".FCC"), tvPlayerController.buildChannelSwitchBundle(index, mode));
    }
}
