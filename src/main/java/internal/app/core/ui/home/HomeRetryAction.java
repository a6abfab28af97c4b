/*
 * Click action that asks the home fragment to load its data again, for example from a retry dialog
 * button.
 */
package internal.app.core.ui.home;

import android.view.View;

import com.mivelio.kpluslite.ui.home.HomeFragment;

/** "Thử lại": loads the home page again. */
public class HomeRetryAction implements View.OnClickListener {
    private final HomeFragment fragment;

    public HomeRetryAction(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadData();
    }
}
