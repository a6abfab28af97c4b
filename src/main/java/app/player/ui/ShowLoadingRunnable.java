/*
 * Shows the live player's loading view. It touches a view, so it must run on the main thread, and
 * the layout must contain liveLoading.
 */
package app.player.ui;

import android.view.View;

import com.mivelio.kpluslite.LivePlayerActivity;
import com.obteria.kplus.R;

public class ShowLoadingRunnable implements Runnable {
    private final LivePlayerActivity activity;

    public ShowLoadingRunnable(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.liveLoading).setVisibility(View.VISIBLE);
    }
}
