/*
 * Builds the tablet layout of the search results screen. Both result lists get spacing, and a
 * horizontal row of three category items, each a ModelGroup with group id 0, 1 or 2, sends the
 * tapped position to selectCategory. Tapping a result opens the tablet player with the last
 * searched text, or the program detail screen, and logs the choice to analytics. setListeners must
 * run before performOnActivityCreatedTask, which reads the first group; the count callbacks rename
 * the groups in place and refresh the row.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.tablet.ActivityProgramDetail;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.adapter.vod.AdapterSearch;
import com.obteria.kplus.adapter.vod.AdapterSubGroups;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelGroup;
import com.obteria.kplus.model.vod.ModelSearchProgram;
import com.obteria.kplus.utility.SpacesItemDecoration;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * THIS IS THE TABLET FRAGMENT USED FOR SEARCHES
 * <p>
 * SEARCH FRAGMENT LAYOUT AND VIEWS ARE SET UP HERE; A HORIZONTAL LIST SWITCHES BETWEEN THE RESULT CATEGORIES.
 */
public class FragmentSearchTablet extends FragmentBaseSearch {
    private AdapterSubGroups adapterTypes;
    private RecyclerView recyclerViewTypes;
    private List<ModelGroup> titleList = new ArrayList<>();
    private IOnClickItem adapterTypeClickListener;
    private int totalVODResults = 0;  // STORE THE TOTAL VOD API ITEM COUNT

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_tablet;
    }

    /**
     * Initialize all the views used in search on tablet.
     */

    @Override
    protected void initializeViews(View rootView) {
        super.initializeViews(rootView);
        /*SET THE ITEM DECORATION FOR THE RECYCLER VIEW*/
        int itemSpacing = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_large);
        // Spacing is derived from the large default padding, truncated to int: if it resolved to 8
        // pixels, the arguments would be 16, 0, 8 and 8. The same decoration instance is added to
        // both lists.
        RecyclerView.ItemDecoration itemDecoration = new SpacesItemDecoration(itemSpacing * 2, 0,
                itemSpacing, itemSpacing);
        recyclerViewBroadcast.addItemDecoration(itemDecoration);
        recyclerViewVOD.addItemDecoration(itemDecoration);

        recyclerViewTypes = (RecyclerView) rootView.findViewById(R.id.recycler_view_types);
    }

    @Override
    protected void setListeners() {
        // The groups are stored in a fixed order (VOD, broadcast schedule, broadcast channels),
        // and the callbacks below look them up by index 0, 1 and 2.
        super.setListeners();
        /*setup title list*/
        ModelGroup modelGroup = new ModelGroup();
        modelGroup.setTitle(vod);
        modelGroup.setGroupId(0);
        titleList.add(modelGroup);

        modelGroup = new ModelGroup();
        modelGroup.setTitle(broadcastSchedule);
        titleList.add(modelGroup);
        // The group id is set after the item is added; this still takes effect because the list
        // holds a reference to the same object.
        modelGroup.setGroupId(1);

        modelGroup = new ModelGroup();
        modelGroup.setTitle(broadcastChannels);
        titleList.add(modelGroup);
        modelGroup.setGroupId(2);

        setScrollListener();
    }

    @Override
    protected void performOnActivityCreatedTask() {
        /* Recycler view for the search result categories */
        adapterTypeClickListener = new IOnClickItem() {
            @Override
            public void onClickItem(int position, Object object) {
                selectCategory(position);
            }
        };
        // The adapter shares titleList, so titles changed in place by the response callbacks
        // appear after notifyDataSetChanged. The first group is passed as the starting item, the
        // same kind of value setSelection receives later.
        adapterTypes = new AdapterSubGroups(titleList,
                titleList.get(0), adapterTypeClickListener);
        // A horizontal layout puts the category items in a single row.
        recyclerViewTypes.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTypes.setAdapter(adapterTypes);

        /* Recycler view to display search result of vod content */
        adapterVOD = new AdapterSearch(new IOnClickItem() {
            @Override
            public void onClickItem(int id, Object object) {
                ModelContent modelContent = (ModelContent) object;
                UtilityCommon.displayToastDeveloper(modelContent.getTitle());
                /*pass the last searched text in the intent*/
                GoogleAnalyticsManager.trackSearchResultVODContentSelection(modelContent.getDefaultTitle());
                // Unlike the phone version, the player intent is built for search and carries
                // lastSearchedText; the copy then gets a from_source extra of SEARCH_RESULT.
                Intent intent = new Intent(ActivityPlayerTablet.getIntentForSearch(getActivity(),
                        (ModelContent) object, vod, lastSearchedText));
                intent.putExtra("from_source", "SEARCH_RESULT");
                getActivity().startActivity(intent);

            }
        }, mContentList, contentInfoListenerVOD);

        recyclerViewVOD.setAdapter(adapterVOD);

        /* Recycler view to display search result of broadcast content */
        adapterBroadcast = new AdapterSearch(new IOnClickItem() {
            @Override
            public void onClickItem(int id, Object object) {
                ModelSearchProgram modelSearchProgram = (ModelSearchProgram) object;
                Bundle bundle = new Bundle();
                // The program detail screen gets the channel from the track group id and the
                // program from the content id; no schedule launch flag is added here.
                bundle.putString("BUNDLE_KEY_CHANNEL_ID", modelSearchProgram.getTrackGroupId());
                bundle.putString("BUNDLE_KEY_PROGRAM_ID", modelSearchProgram.getContentId()); //inflate a program details of this program ID
                bundle.putString("from_source", "SEARCH_RESULT");
                UtilityCommon.launchActivity(getActivity(), ActivityProgramDetail.class, bundle);
                GoogleAnalyticsManager.trackSearchResultBroadcastContentSelection(modelSearchProgram.getTitle());
            }
        }, mSearchProgramList, contentInfoListenerBroadcast);

        recyclerViewBroadcast.setAdapter(adapterBroadcast);
    }

    /*HANDLE THE VOD RESPONSE*/
    @Override
    protected void onVODResponse(int totalRecords) {
        totalVODResults = totalRecords;
        // Counts above 99 show as 99+, so 250 gives the label followed by (99+) and 7 gives it
        // followed by (7). The label is rebuilt from the base text each time.
        String title = vod;
        if (totalRecords > 99) {
            title += " (" + "99+" + ")";
        } else {
            title += " (" + totalRecords + ")";
        }
        ModelGroup modelGroup = titleList.get(0);
        // The group is renamed in place; the row shows the new title the next time adapterTypes is
        // notified.
        modelGroup.setTitle(title);
    }

    @Override
    protected void searchTypePosition(int position) {
        // Marks the group as selected in the row, then calls the stored click listener directly so
        // the switch goes through selectCategory as a tap would. performOnActivityCreatedTask must
        // have run first, or the listener is still null.
        adapterTypes.setSelection(titleList.get(position));
        adapterTypeClickListener.onClickItem(position, titleList.get(position));
    }

    @Override
    protected void onBroadcastResponse(int totalRecords) {
        /*ADD THE TOTAL ITEMS TO THE CATEGORY TITLE*/
        String title = broadcastSchedule;
        if (totalRecords > 99) {
            title += " (" + "99+" + ")";
        } else {
            title += " (" + totalRecords + ")";
        }
        ModelGroup modelGroup = titleList.get(1);
        modelGroup.setTitle(title);
        // The category row becomes visible when the broadcast count arrives, and the notify
        // redraws every title, including the VOD one set earlier.
        UtilityCommon.showView(recyclerViewTypes);
        adapterTypes.notifyDataSetChanged();
    }

    @Override
    protected void onBroadcastChannelsResponse(int totalRecords) {
        /*ADD THE TOTAL ITEMS TO THE CATEGORY TITLE*/
        String title = broadcastChannels;
        if (totalRecords > 99) {
            title += " (" + "99+" + ")";
        } else {
            title += " (" + totalRecords + ")";
        }
        ModelGroup modelGroup = titleList.get(2);
        modelGroup.setTitle(title);
        // Refreshes the row so the channel count shows.
        adapterTypes.notifyDataSetChanged();
    }
}
