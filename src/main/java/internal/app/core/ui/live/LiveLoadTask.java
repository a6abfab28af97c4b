/*
 * Builds one list of channels per category in the order given, then switches to the UI thread to
 * replace the fragment's rows. Building the lists touches no views, so run may be called off the
 * main thread; show always goes through runOnUiThread.
 */
package internal.app.core.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ui.widget.ChannelAdapter;

import com.mivelio.kpluslite.Channel;
import com.mivelio.kpluslite.LivePlayerActivity;
import com.mivelio.kpluslite.ui.live.LiveFragment;
import com.obteria.kplus.R;

import internal.app.core.model.ChannelCategory;

import java.util.ArrayList;

/**
 * Sorts the channels into their categories (category 100 takes those of no listed category), then shows one row
 * per non-empty category; a channel picked opens the player on it.
 */
public class LiveLoadTask implements Runnable {
    /**
     * A category with this id collects every channel whose group is not in
     * ChannelCategory.CHANNEL_CATEGORY.
     */
    static final int OTHER_CATEGORY = 100;
    private final LiveFragment fragment;
    private final ArrayList<ChannelCategory> categories;
    private final ArrayList<Channel> channels;

    public LiveLoadTask(LiveFragment fragment, ArrayList<ChannelCategory> categories, ArrayList<Channel> channels) {
        this.fragment = fragment;
        this.categories = categories;
        this.channels = channels;
    }

    @Override
    public void run() {
        // rows.get(i) belongs to categories.get(i), and show relies on that order for the titles.
        ArrayList<ArrayList<Channel>> rows = new ArrayList<>();
        for (ChannelCategory category : categories) {
            ArrayList<Channel> row = new ArrayList<>();
            for (Channel channel : channels) {
                // Every category scans every channel. With categories 1 and 100, a group 1 channel
                // lands in row 1, a group 7 channel in row 100, and a group 2 channel in neither,
                // because group 2 is in the table but its category was not passed in.
                if (category.getId() == OTHER_CATEGORY ? !listed(channel.getGroupId()) : channel.getGroupId() == category.getId()) {
                    row.add(channel);
                }
            }
            rows.add(row);
        }
        // Read after the lists are built; if the fragment has been detached by then, nothing is
        // shown and its spinner stays.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> show(activity, rows));
        }
    }

    /**
     * Checks against the fixed table, not against the categories passed in.
     */
    private boolean listed(int groupId) {
        for (ChannelCategory category : ChannelCategory.CHANNEL_CATEGORY) {
            if (category.getId() == groupId) {
                return true;
            }
        }
        return false;
    }

    private void show(Activity activity, ArrayList<ArrayList<Channel>> rows) {
        // Earlier rows are removed first, so a reload does not stack them.
        fragment.layoutRoot.removeAllViews();
        for (int i = 0; i < rows.size(); i++) {
            // A category with no channels gets no row.
            if (rows.get(i).isEmpty()) {
                continue;
            }
            // Rows use the rail layout; a picked channel starts the player with its asset_id and
            // group_id as extras.
            View row = LayoutInflater.from(activity).inflate(R.layout.lite_item_rail, fragment.layoutRoot, false);
            ((TextView) row.findViewById(R.id.liteRailTitle)).setText(categories.get(i).getName());
            ((RecyclerView) row.findViewById(R.id.liteRailList)).setAdapter(new ChannelAdapter(activity, rows.get(i),
                    channel -> activity.startActivity(new Intent(activity, LivePlayerActivity.class)
                            .putExtra("asset_id", channel.getAssetId()).putExtra("group_id", channel.getGroupId()))));
            fragment.layoutRoot.addView(row);
        }
        // The spinner is hidden and the list made opaque only after all rows are in place.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.scrollView.setAlpha(1f);
    }
}
