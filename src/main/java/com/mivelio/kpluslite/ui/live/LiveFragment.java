/*
 * Shows the live channels screen. It inflates the layout, makes the scroll view visible but
 * dimmed, and builds the list of channel categories. That list and the channels from
 * CommonHelpers.getChannels are handed to LiveLoadTask on a new background thread. getContext is
 * overridden so the fragment can still hand out a context when it is not attached.
 */
package com.mivelio.kpluslite.ui.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import internal.app.core.model.ChannelCategory;
import internal.app.core.ui.live.LiveLoadTask;
import internal.app.core.ui.live.LiveViewModel;
import internal.shared.base.util.CommonHelpers;

import com.obteria.kplus.R;
import com.mivelio.kpluslite.Channel;
import com.mivelio.kpluslite.PornApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveFragment extends Fragment {
    public ScrollView scrollView;
    public LinearLayout layoutRoot;
    public ProgressBar progressBar;

    @Override
    public Context getContext() {
        // Fallback order: the attached context, then the activity, then PornApplication.get().
        Context context = super.getContext();
        if (context != null) return context;

        FragmentActivity activity = getActivity();
        if (activity != null) return activity;

        return PornApplication.get();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LiveViewModel liveViewModel = new ViewModelProvider(this).get(LiveViewModel.class);

        View root = inflater.inflate(R.layout.fragment_live, container, false);
        layoutRoot = root.findViewById(R.id.layoutRoot);
        progressBar = root.findViewById(R.id.progress_bar);
        scrollView = root.findViewById(R.id.scrollView);

        scrollView.setVisibility(View.VISIBLE);
        // Dimmed to 30% opacity before any content has been loaded.
        scrollView.setAlpha(0.3f);

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // add below would throw on it.
        ArrayList<ChannelCategory> categories = new ArrayList<>(Arrays.asList(ChannelCategory.CHANNEL_CATEGORY));
        final ArrayList<Channel> channels = CommonHelpers.getChannels(getContext());

        // The extra category with id 100 is added only when at least one channel came back. With
        // an empty list, only the built-in categories remain.
        if (0 < channels.size()) {
            categories.add(new ChannelCategory(100, "Kênh Khác"));
        }

        // A plain thread runs the load, so onCreateView returns the view at once without waiting
        // for it.
        new Thread(new LiveLoadTask(this, categories, channels)).start();

        return root;
    }

}
