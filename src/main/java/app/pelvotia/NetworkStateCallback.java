/*
 * Connectivity callback that turns network events into ActivityCommand objects posted on the
 * activity's handler. A network becoming available posts code 10, a lost network posts 9, and an
 * unavailable network posts 8.
 */
package app.pelvotia;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

// Forwards connectivity changes to the activity; a lost network is reported after 2 s.
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public static final int RECEIVER_ID = 0;

    public final FullscreenActivity activity;

    public NetworkStateCallback(FullscreenActivity activity) {
        this.activity = activity;
    }

    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        FullscreenActivity activity = this.activity;
        activity.handler.post(new ActivityCommand(activity, 10));
    }

    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        FullscreenActivity activity = this.activity;
        // The lost command is posted 2000 ms later, so an available command posted within those 2
        // s runs before it.
        activity.handler.postDelayed(new ActivityCommand(activity, 9), 2000L);
    }

    public final void onUnavailable() {
        FullscreenActivity activity = this.activity;
        activity.handler.post(new ActivityCommand(activity, 8));
    }
}
