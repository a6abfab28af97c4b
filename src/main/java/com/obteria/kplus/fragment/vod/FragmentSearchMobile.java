/*
 * Builds the phone layout of the search results screen on top of the inherited search base. Both
 * result lists get divider lines, and a spinner offers three categories whose chosen position is
 * handed to selectCategory. Tapping a result opens the player for on-demand content or the detail
 * screen for a broadcast program, then logs the choice to analytics. Each count callback rewrites
 * one spinner label, so setListeners must fill the three labels before any result arrives.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.adapter.vod.AdapterSearch;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelSearchProgram;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * THIS IS THE MOBILE FRAGMENT USED FOR SEARCHES
 * <p>
 * SEARCH FRAGMENT LAYOUT AND VIEWS ARE SET UP HERE; A SPINNER SWITCHES BETWEEN THE RESULT CATEGORIES.
 */
public class FragmentSearchMobile extends FragmentBaseSearch {
    private Spinner spinner;
    private ArrayAdapter<String> adapterSpinner;
    private List<String> titleList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_mobile;
    }

    /**
     * Initialize all the views used in search on mobile.
     */

    @Override
    protected void initializeViews(View rootView) {
        super.initializeViews(rootView);
        /*SET THE ITEM DECORATION FOR THE RECYCLER VIEW*/
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration) itemDecoration).setDrawable(getContext().getResources().getDrawable(R.drawable.divider_vertical));
        // One divider instance is shared by both result lists; it draws the vertical divider
        // drawable between rows of either list.
        recyclerViewVOD.addItemDecoration(itemDecoration);
        recyclerViewBroadcast.addItemDecoration(itemDecoration);

        spinner = (Spinner) rootView.findViewById(R.id.spinner);
    }


    @Override
    protected void setListeners() {
        // After the base listeners are wired, the label list is filled in a fixed order: index 0
        // on-demand, 1 broadcast schedule, 2 broadcast channels. The response callbacks below
        // overwrite labels by these indices, and calling set on the still empty list would throw
        // IndexOutOfBoundsException.
        super.setListeners();
        /*setup spinner text list*/
        titleList.add(vod);
        titleList.add(broadcastSchedule);
        titleList.add(broadcastChannels);

        // The adapter wraps titleList itself, so later set calls change what it shows once it is
        // notified. Separate layouts are used for the closed spinner and for its drop-down rows.
        adapterSpinner = new ArrayAdapter<String>(getActivity(), R.layout.spinner_date_time_text_view,
                titleList);
        adapterSpinner.setDropDownViewResource(R.layout.spinner_date_time_drop_down_text_view);
        spinner.setAdapter(adapterSpinner);

        // The selected spinner position maps straight to a category index for selectCategory,
        // matching the order of titleList.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectCategory(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        setScrollListener();
    }

    @Override
    protected void performOnActivityCreatedTask() {

        /* Recycler view to display search result of vod content */
        adapterVOD = new AdapterSearch(new IOnClickItem() {
            @Override
            public void onClickItem(int id, Object object) {
                // The adapter hands the item back as Object; on this list it is cast to
                // ModelContent, so any other type would throw ClassCastException.
                ModelContent modelContent = (ModelContent) object;
                UtilityCommon.displayToastDeveloper(modelContent.getTitle());
                // The intent from the player factory is copied into a new Intent before the source
                // extra is added to it.
                Intent intent = new Intent(ActivityPlayerMobile.getIntentForPlayer(getActivity(), (ModelContent) object, vod));
                intent.putExtra("from_source", "SEARCH_RESULT");
                getActivity().startActivity(intent);

                // Analytics records the default title, while the toast above shows the displayed
                // title.
                GoogleAnalyticsManager.trackSearchResultVODContentSelection(modelContent.getDefaultTitle());
            }
        }, mContentList, contentInfoListenerVOD);
        recyclerViewVOD.setAdapter(adapterVOD);

        /* Recycler view to display search result of broadcast content */
        adapterBroadcast = new AdapterSearch(new IOnClickItem() {
            @Override
            public void onClickItem(int id, Object object) {
                ModelSearchProgram modelSearchProgram = (ModelSearchProgram) object;
                Bundle bundle = new Bundle();
                // The detail screen gets the channel from the track group id and the program from
                // the content id, plus a flag asking it to open the program detail of the
                // broadcast schedule.
                bundle.putString("BUNDLE_KEY_CHANNEL_ID", modelSearchProgram.getTrackGroupId());
                bundle.putString("BUNDLE_KEY_PROGRAM_ID", modelSearchProgram.getContentId()); //inflate a program details of this program ID
                bundle.putBoolean("BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL", true);
                bundle.putString("from_source", "SEARCH_RESULT");
                UtilityCommon.launchActivity(getActivity(), ActivityDetail.class, bundle);
                UtilityCommon.displayToastDeveloper(modelSearchProgram.getTitle());
                GoogleAnalyticsManager.trackSearchResultBroadcastContentSelection(modelSearchProgram.getTitle());
            }
        }, mSearchProgramList, contentInfoListenerBroadcast);
        recyclerViewBroadcast.setAdapter(adapterBroadcast);
    }

    @Override
    protected void onVODResponse(int totalVODResults) {
        // The label is rebuilt from the base text each time, so repeated responses replace the
        // count rather than append to it. Counts above 99 are capped: 150 gives the label followed
        // by (99+), and 42 gives it followed by (42).
        String title = vod;
        if (totalVODResults > 99) {
            title += " (" + "99+" + ")";
        } else {
            title += " (" + totalVODResults + ")";
        }
        // Index 0 is the on-demand label; the spinner redraws it only when its adapter is
        // notified.
        titleList.set(0, title);
    }

    @Override
    protected void searchTypePosition(int position) {
        // setSelection makes the spinner call the listener set in setListeners when the position
        // changes, so selectCategory runs as it would for a user pick.
        spinner.setSelection(position);
    }

    @Override
    protected void onBroadcastResponse(int totalBroadcastResults) {
        /*ADD THE TOTAL ITEMS TO THE CATEGORY TITLE*/
        String title = broadcastSchedule;
        if (totalBroadcastResults > 99) {
            title += " (" + "99+" + ")";
        } else {
            title += " (" + totalBroadcastResults + ")";
        }
        titleList.set(1, title);
        // The spinner is made visible once the broadcast count has arrived.
        UtilityCommon.showView(spinner);
    }

    @Override
    protected void onBroadcastChannelsResponse(int totalBroadcastChannelResults) {
        /*ADD THE TOTAL ITEMS TO THE CATEGORY TITLE*/
        String title = broadcastChannels;
        if (totalBroadcastChannelResults > 99) {
            title += " (" + "99+" + ")";
        } else {
            title += " (" + totalBroadcastChannelResults + ")";
        }
        titleList.set(2, title);
        // This notify redraws the spinner with all three rewritten labels, including those changed
        // by the other two callbacks.
        adapterSpinner.notifyDataSetChanged();
    }

}
