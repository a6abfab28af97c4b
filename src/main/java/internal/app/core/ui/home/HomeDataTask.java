/*
 * Runs with a loaded home page and touches views, so it must run on the main thread. If the
 * fragment is still attached, it hides the spinner and rebuilds the rail rows. bindRails is static
 * and receives its activity and container, so it depends on no fragment.
 */
package internal.app.core.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.core.ui.adapter.ContentAdapter;

import com.mivelio.kpluslite.ui.home.HomeFragment;
import com.obteria.kplus.R;

import internal.app.core.model.ContentResponse;

/** Shows the home page's rails. */
public class HomeDataTask implements Runnable {
    private final HomeFragment fragment;
    private final ContentResponse data;

    public HomeDataTask(HomeFragment fragment, ContentResponse data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        // A detached fragment has no activity; the task then does nothing and the spinner stays.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        bindRails(fragment.getActivity(), fragment.layoutRoot, data);
    }

    /** One titled horizontal rail per page rail, in order, replacing what the container held. */
    public static void bindRails(Activity activity, LinearLayout container, ContentResponse data) {
        // Cleared before the null check, so an empty response still removes earlier rails.
        container.removeAllViews();
        if (data.data == null || data.data.rails == null) {
            return;
        }
        for (ContentResponse.Rail rail : data.data.rails) {
            // Not attached when inflated; the row is added only after its title and list are set.
            View row = LayoutInflater.from(activity).inflate(R.layout.lite_item_rail, container, false);
            ((TextView) row.findViewById(R.id.liteRailTitle)).setText(rail.title);
            // Each rail gets its own adapter, given the rail's title.
            ContentAdapter adapter = new ContentAdapter(activity, rail.title);
            ((RecyclerView) row.findViewById(R.id.liteRailList)).setAdapter(adapter);
            // A rail with no items still shows its title over an empty list.
            if (rail.items != null) {
                adapter.setItems(rail.items);
            }
            container.addView(row);
        }
    }
}
