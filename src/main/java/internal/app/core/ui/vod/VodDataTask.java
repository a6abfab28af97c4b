/*
 * Runs once the VOD content has arrived. It hides the fragment's progress bar, makes the scroll
 * view fully opaque and hands the content to the shared rail binder.
 */
package internal.app.core.ui.vod;

import android.view.View;
import android.widget.LinearLayout;

import com.mivelio.kpluslite.ui.vod.VodFragment;
import com.obteria.kplus.R;

import internal.app.core.model.ContentResponse;
import internal.app.core.ui.home.HomeDataTask;

/** Shows the VOD page's rails. */
public class VodDataTask implements Runnable {
    private final VodFragment fragment;
    private final ContentResponse data;

    public VodDataTask(VodFragment fragment, ContentResponse data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        // A fragment that is no longer attached has no activity, so its views are left untouched.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.scrollView.setAlpha(1f);
        // The rails are built by HomeDataTask.bindRails, the same way as on home, into the
        // layoutRoot container.
        HomeDataTask.bindRails(fragment.getActivity(), (LinearLayout) fragment.rootView.findViewById(R.id.layoutRoot), data);
    }
}
