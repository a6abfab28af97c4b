/*
 * A click listener for the VOD screen that starts the fragment's loadData again on every click.
 */
package internal.app.core.ui.vod;

import android.view.View;

import com.mivelio.kpluslite.ui.vod.VodFragment;

/** "Thử lại": loads the VOD page again. */
public class VodRetryAction implements View.OnClickListener {
    private final VodFragment fragment;

    public VodRetryAction(VodFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadData();
    }
}
