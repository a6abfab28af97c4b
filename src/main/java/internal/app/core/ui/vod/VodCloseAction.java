/*
 * A click listener for the VOD screen that hides the fragment's progress bar when one exists and
 * does nothing else.
 */
package internal.app.core.ui.vod;

import android.view.View;

import com.mivelio.kpluslite.ui.vod.VodFragment;

/** "Đóng": closes the dialog and stops the loading indicator. */
public class VodCloseAction implements View.OnClickListener {
    private final VodFragment fragment;

    public VodCloseAction(VodFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
