/*
 * Posted to the UI thread when the collection answer cannot be used. It hides the screen's
 * progress bar and shows a non-cancelable dialog whose single option calls onBackPressed. The
 * screen and the activity are separate arguments, and callers may pass the same object for both.
 */
package app.main.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.VodCollectionActivity;
import com.obteria.kplus.R;

import internal.app.core.ui.RetryDialogOption;
import internal.shared.base.util.CommonHelpers;

/** The collection answer could not be read: a dialog whose only button goes back. */
public class CollectionErrorRunnable implements Runnable {
    final VodCollectionActivity screen;
    final Activity activity;

    public CollectionErrorRunnable(VodCollectionActivity screen, Activity activity) {
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A finished or destroyed activity cannot show a dialog, so the run stops here and the
        // progress bar stays as it is.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        screen.progressBar.setVisibility(View.GONE);
        Dialog dialog = CommonHelpers.getDialog(activity, 0, null, activity.getString(R.string.api_load_error),
                new RetryDialogOption(2, "Quay lại", v -> activity.onBackPressed()));
        // Not cancelable, so the dialog's single go-back option is the only way out of it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
