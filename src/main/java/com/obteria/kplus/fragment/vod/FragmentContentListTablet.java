/*
 * Shows a tablet grid of VOD content for one thematic group, with a horizontal strip of subgroups
 * above it. After the base class reports the group details, populateSubgroups picks a subgroup
 * (the preselected one or else the first) and requests its content. populateContentList then fills
 * or extends the grid. Tapping a subgroup resets the grid and paging before requesting again.
 * Scrolling near the end asks for the next page of the current subgroup through a scroll listener
 * that initializeAdapter replaces each time it builds a new adapter.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.vod.ActivityDetailVODTablet;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.adapter.vod.AdapterContent;
import com.obteria.kplus.adapter.vod.AdapterSubGroups;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelGroup;
import com.obteria.kplus.model.vod.get.ThematicGroupDetailResponse;
import com.obteria.kplus.utility.SpacesItemDecoration;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.recyclerview.EndlessRecyclerOnScrollListener;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;
import java.util.List;

public class FragmentContentListTablet extends FragmentBaseContentList {

    /**
     * Content grid; initializeAdapter gives it a new adapter and scroll listener each time it
     * runs.
     */
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewGroups;
    private AdapterContent adapter;
    /**
     * Subgroups from the last menu response; null until populateSubgroups gets a menu, and used to
     * resolve the selected group by index and for paging.
     */
    private List<ModelGroup> subGroupList;

    /**
     * Only one instance stays attached at a time; initializeAdapter removes the old one before
     * adding its replacement.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Kept as a field so onConfigurationChanged can change the span count without rebuilding the
     * grid.
     */
    private GridLayoutManager contentGridLayoutManager;

    private MoengageAnalyticsManager moengageAnalyticsManager;

    /**
     * Creates a {@link FragmentContentListTablet} without a preselected subgroup
     *
     * @param fromSource source the content list was opened from
     * @return FragmentBase object
     */
    public static FragmentBase newInstance(String fromSource) {
        // Only "from_source" is stored, so no subgroup is preselected.
        Bundle bundle = new Bundle();
        bundle.putString("from_source", fromSource);
        final FragmentContentListTablet contentListTabletFragment = new FragmentContentListTablet();
        contentListTabletFragment.setArguments(bundle);
        return contentListTabletFragment;
    }

    /**
     * Creates a {@link FragmentContentListTablet} for the given subgroup
     *
     * @param selectedSubGroupId id of the subgroup to select
     * @param fromSource source the content list was opened from
     * @return FragmentBase object
     */
    public static FragmentBase newInstance(long selectedSubGroupId, String fromSource) {
        final FragmentBase contentListTabletFragment = new FragmentContentListTablet();
        final Bundle b = new Bundle();
        b.putString("from_source", fromSource);
        // Stored with the source string, under the key used for the preselected subgroup.
        b.putLong("EXTRA_SUB_GROUP_ID", selectedSubGroupId);
        contentListTabletFragment.setArguments(b);
        return contentListTabletFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.tablet_fragment_content_list;
    }


    @Override
    protected void performOnActivityCreatedTask() {
        super.performOnActivityCreatedTask();
        ((ActivityDetailVODTablet) getActivity()).hideToolbarContentDivider();       //hides the divider in toolbar for tablet from vod screens
        // Sets an empty adapter and scroll listener before any data arrives; needs initializeViews
        // to have already set recyclerView and contentGridLayoutManager.
        initializeAdapter(new ArrayList<ModelContent>());
        // populateSubgroups and both click handlers call this manager, so it must exist before
        // they run.
        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }


    @Override
    protected void initializeViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_content);
        // The column count comes from UtilityCommon.getGridSpanSize(), and onConfigurationChanged
        // reads it again.
        contentGridLayoutManager = new GridLayoutManager(getActivity(), UtilityCommon.getGridSpanSize(), GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(contentGridLayoutManager);
        int padding = (int)UtilityCommon.getDimensionValue(R.dimen.default_padding_large);
        // Spacing is based on the large default padding: the first value is doubled, the second is
        // zero.
        recyclerView.addItemDecoration(new SpacesItemDecoration(padding * 2,0,padding,padding));

        recyclerViewGroups = (RecyclerView) view.findViewById(R.id.recycler_view_groups);
        recyclerViewGroups.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
    }


    @Override
    protected void setListeners() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {             //updates the column count according to the screen orientation changed by user
        super.onConfigurationChanged(newConfig);
        // Only the span count changes; the adapter, its items and the scroll listener stay as they
        // are.
        contentGridLayoutManager.setSpanCount(UtilityCommon.getGridSpanSize());
    }


    @Override
    protected void populateSubgroups(@NonNull ThematicGroupDetailResponse thematicGroupDetailResponse, long selectedGroupId) {

        // With no menu, the strip and selection are left unchanged; if no subgroups were ever
        // loaded, the check at the end hides the loader.
        if (thematicGroupDetailResponse.getMenu() != null) {
            ((ActivityDetailVODTablet) getActivity()).setHeaderTitles(thematicGroupDetailResponse.getMenu().getName(), null);
            subGroupList = thematicGroupDetailResponse.getMenu().getGroups();
            ModelGroup selectedModelGroup = getSelectedGroup(subGroupList);
            if (selectedModelGroup != null) {
                requestGroupContent(selectedModelGroup);
            } else if (subGroupList != null && subGroupList.size() > 0) {
                //select the first subgroup by default
                requestGroupContent(subGroupList.get(0));
                // Setting the first subgroup as selected lets onLoadMore and the content click
                // handler resolve it through getSelectedGroup later.
                setSelectedGroup(subGroupList.get(0));
                selectedModelGroup = subGroupList.get(0);

                PayloadBuilder payloadBuilder = new PayloadBuilder();
                payloadBuilder.putAttrString("SUBGROUP_NAME", subGroupList.get(0).getTitle());
                payloadBuilder.putAttrLong("SUBGROUP_ID", (long) subGroupList.get(0).getGroupId());
                moengageAnalyticsManager.trackEvent("VOD_SUBGROUP", payloadBuilder);
            }

            // Built even when subGroupList is null or empty; the selected group passed in may be
            // null.
            final AdapterSubGroups adapterGroups = new AdapterSubGroups(subGroupList, selectedModelGroup, new IOnClickItem() {
                @Override
                public void onClickItem(int position, Object object) {
                    // Clears the grid at once so the old subgroup's items are not shown while the
                    // new request is in flight.
                    initializeAdapter(new ArrayList<ModelContent>());
                    ModelGroup selectedSubGroup = subGroupList.get(position);
                    setSelectedGroup(selectedSubGroup);
                    showLoadingContainer();
                    if (endlessRecyclerOnScrollListener != null) {
                        // Resets the listener's loading flag so paging can start again for the new
                        // subgroup.
                        endlessRecyclerOnScrollListener.setLoading(false);                              //defaults loading to false for infinite scrolling
                    }
                    // Clears the base class paging state before the new request.
                    clearPageInfo();
                    // The group comes from the adapter's callback object, while the analytics
                    // calls below use subGroupList at the same position.
                    requestGroupContent((ModelGroup) object);
                    GoogleAnalyticsManager.trackSubgroupSelection(selectedSubGroup.getDefaultTitle());

                    PayloadBuilder payloadBuilder = new PayloadBuilder();
                    payloadBuilder.putAttrString("SUBGROUP_NAME", selectedSubGroup.getTitle());
                    payloadBuilder.putAttrLong("SUBGROUP_ID", (long) selectedSubGroup.getGroupId());
                    moengageAnalyticsManager.trackEvent("VOD_SUBGROUP", payloadBuilder);
                }
            });

            if (subGroupList == null) {
                recyclerViewGroups.setVisibility(View.GONE);
            }
            recyclerViewGroups.setAdapter(adapterGroups);
        }
        // Covers a response with no menu and a menu with no groups; otherwise the loader stays up
        // until content arrives.
        if (subGroupList == null) {
            hideLoadingContainer();
        }

    }

    @Override
    protected void populateContentList(@Nullable List<ModelContent> contentList, int pageNumber) {

        hideLoadingContainer();
        // The first page, or a missing adapter, replaces the whole list with a new adapter. Later
        // pages are appended. For example, page 1 with 20 items builds a new adapter, and page 2
        // with 20 items grows it to 40.
        if (adapter == null || pageNumber == 1) {
            initializeAdapter(contentList);
        } else {
            if (contentList != null && contentList.size() > 0) {
                adapter.appendItems(contentList);
            } else {
                // An empty later page only clears the loading flag, so a further scroll can
                // trigger another request.
                endlessRecyclerOnScrollListener.setLoading(false);
            }
        }
    }


    /**
     * Replaces the content adapter and the scroll listener together, so each new listener starts
     * its own count for the new list.
     */
    protected void initializeAdapter(final List<ModelContent> contentList) {

        adapter = new AdapterContent(new IOnClickItem() {
            @Override
            public void onClickItem(int position, Object object) {
                Intent intent;
                ModelContent modelContent = (ModelContent) object;
                if (modelContent.isPlayable()) {
                    // Uses -1 when the thematic group has no extra attribute.
                    long attributeId = thematicGroupItem.getExtraAttribute() == null ? -1 : thematicGroupItem.getExtraAttribute().getId();     //get from model
                    // Reads the thematic group id from the host activity's launch intent, not from
                    // this fragment's arguments.
                    long thematicGroupId = getActivity().getIntent().getExtras().getLong("EXTRA_THEMATIC_GROUP_ID");                //get from incoming intent
                    intent = ActivityPlayerTablet.getIntentForPlayerForThematicGroup(getActivity(), modelContent, thematicGroupItem.getName(), thematicGroupId, attributeId);

                } else {
                    // Content that can't be played opens its detail screen, passing -1 as the
                    // first id, along with the content id and the group's menu id.
                    intent = ActivityDetailVODTablet.getIntentForContentDetail(getActivity(), -1, modelContent.getContentId(), thematicGroupItem.getMenuId());
                }
                intent.putExtra("from_source", getArguments().getString("from_source"));      //propagates the from source to detail or player screen
                startActivity(intent);
                // Assumes a subgroup is selected; getSelectedGroup resolves it against the current
                // subGroupList.
                GoogleAnalyticsManager.trackSubGroupContentSelection(modelContent.getDefaultTitle(), getSelectedGroup(subGroupList).getDefaultTitle());
                UtilityCommon.displayToastDeveloper(modelContent.getTitle() + " : " + modelContent.getContentType().getType());
            }
        }, contentList, R.layout.list_row_content_tablet);
        recyclerView.setAdapter(adapter);
        if (endlessRecyclerOnScrollListener != null) {
            recyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(contentGridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                ModelGroup selectedModelGroup = getSelectedGroup(subGroupList);
                // Without a selected subgroup, scrolling to the end requests nothing.
                if (selectedModelGroup != null)
                    requestGroupContent(selectedModelGroup);
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

}
