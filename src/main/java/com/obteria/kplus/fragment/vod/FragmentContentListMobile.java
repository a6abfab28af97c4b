/*
 * Lists the contents of a thematic group's sub-groups on phones, with a spinner to switch
 * sub-group and endless scrolling to load more pages. When the group response arrives,
 * populateSubgroups fills the spinner, picks the persisted sub-group or the first one, and
 * requests its content. populateContentList then rebuilds the adapter on page 1 and appends later
 * pages. Changing the spinner resets the adapter, the loading flag and the page info before
 * requesting again. The subGroupList field is shared by the spinner, the scroll listener and item
 * clicks, which all look up the selected group from it.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.vod.ActivityDetailVODMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.adapter.vod.AdapterContent;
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

public class FragmentContentListMobile extends FragmentBaseContentList {
    private RecyclerView recyclerView;
    private Spinner spinnerGroup;
    /**
     * Sub-groups from the latest menu response, indexed by spinner position; null until a response
     * with a menu arrives or when the menu has no groups.
     */
    private List<ModelGroup> subGroupList;
    private GridLayoutManager contentGridLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private AdapterContent adapter;
    private MoengageAnalyticsManager moengageAnalyticsManager;
    /**
     * Sub-group id from the arguments; 0 means none was given, and selectGroup is tried only when
     * it is non-zero.
     */
    private long mSubGroupId;
    private String fromSource;

    /**
     * Without a sub-group id argument, mSubGroupId later reads as 0, so no push-driven
     * preselection happens.
     */
    public static FragmentBase newInstance(String fromSource) {
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        FragmentContentListMobile fragment = new FragmentContentListMobile();
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentBase newInstance(long subGroupId, String fromSource) {
        Bundle args = new Bundle();
        args.putString("from_source", fromSource);
        args.putLong("EXTRA_SUB_GROUP_ID", subGroupId);
        FragmentContentListMobile fragment = new FragmentContentListMobile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_fragment_content_list;
    }

    @Override
    protected void performOnActivityCreatedTask() {
        super.performOnActivityCreatedTask();

        ((ActivityDetailVODMobile) getActivity()).hideToolbarContentDivider();

        if (getArguments() != null) {
            // Missing values fall back to 0 for the sub-group id and an empty string for the
            // source.
            mSubGroupId = getArguments().getLong("EXTRA_SUB_GROUP_ID", 0);
            fromSource = getArguments().getString("from_source", "");
        }

        // initialize a list to prevent null list (avoid null pointer exception)
        initializeAdapter(new ArrayList<ModelContent>());

        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }

    @Override
    protected void initializeViews(View view) {
        // recycle view
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_content);

        // The same grid manager is handed to every new scroll listener, so it must exist before
        // initializeAdapter runs; its span count is recomputed in onConfigurationChanged.
        contentGridLayoutManager = new GridLayoutManager(getActivity(), UtilityCommon.getGridSpanSize(), GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(contentGridLayoutManager);

        // for spacing
        int spacingSmall = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_tiny);
        int spacingNormal = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_medium);

        // for item divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // for spacing
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingSmall, spacingSmall, spacingNormal, spacingNormal));

        spinnerGroup = (Spinner) view.findViewById(R.id.spinner);
    }

    @Override
    protected void setListeners(){
        // Position i indexes subGroupList directly because the spinner's adapter wraps that same
        // list.
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty adapter clears the previous sub-group's items at once, before the new
                // request returns, and also installs a fresh scroll listener.
                initializeAdapter(new ArrayList<ModelContent>());

                // persist selected item
                ModelGroup selectedGroup = subGroupList.get(i);
                setSelectedGroup(selectedGroup);
                showLoadingContainer();

                // reset the pagination
                if (endlessRecyclerOnScrollListener != null) {
                    endlessRecyclerOnScrollListener.setLoading(false);
                }

                // clear page info
                clearPageInfo();

                // request again
                requestGroupContent(selectedGroup);

                PayloadBuilder builder = new PayloadBuilder();
                builder.putAttrString("SUBGROUP_NAME", selectedGroup.getTitle());
                builder.putAttrLong("SUBGROUP_ID", selectedGroup.getGroupId());
                // Sends the chosen sub-group's name and id to MoEngage, separately from the Google
                // Analytics call that uses the default title.
                moengageAnalyticsManager.trackEvent("VOD_SUBGROUP", builder);

                GoogleAnalyticsManager.trackSubgroupSelection(selectedGroup.getDefaultTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can change the column count, so the grid's span count is recomputed.
        contentGridLayoutManager.setSpanCount(UtilityCommon.getGridSpanSize());
    }

    @Override
    protected void populateSubgroups(@NonNull ThematicGroupDetailResponse menuGroupsResponse, long selectedGroupId) {

        // With no menu in the response, subGroupList keeps its earlier value; if that is null, the
        // loading view is hidden below.
        if (menuGroupsResponse.getMenu() != null) {

            ((ActivityDetailVODMobile) getActivity()).setHeaderTitle(menuGroupsResponse.getMenu().getName());

            subGroupList = menuGroupsResponse.getMenu().getGroups();

            // select the first item / selected item
            ModelGroup selectedGroup = getSelectedGroup(subGroupList);
            // A sub-group already persisted wins. Otherwise the first one is requested and
            // persisted so that later spinner, click and paging lookups find it. A null or empty
            // list requests nothing.
            if (selectedGroup != null) {
                requestGroupContent(selectedGroup);
            } else if (subGroupList != null && subGroupList.size() > 0) {
                requestGroupContent(subGroupList.get(0));
                setSelectedGroup(subGroupList.get(0));
            }

            // Without sub-groups, the spinner's parent container is hidden instead of showing an
            // empty spinner.
            if (subGroupList != null) {
                ArrayAdapter<ModelGroup> adapterSubGroupSpinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_date_time_text_view, subGroupList);
                adapterSubGroupSpinner.setDropDownViewResource(R.layout.spinner_date_time_drop_down_text_view);
                spinnerGroup.setAdapter(adapterSubGroupSpinner);
                // Moves the spinner to the persisted group, whose position indexOf finds by
                // equals.
                spinnerGroup.setSelection(subGroupList.indexOf(getSelectedGroup(subGroupList)));
            } else {
                ((View) spinnerGroup.getParent()).setVisibility(View.GONE);
            }
        }

        // No sub-group list means no content request was made, so the loading view is hidden here
        // rather than in populateContentList.
        if (subGroupList == null) {
            hideLoadingContainer();
        }

        // Only a push-message launch with a non-zero id and a loaded list overrides the selection;
        // for example, source PUSH_MSG with id 42 moves the spinner to the group whose id is 42.
        if (fromSource.equals("PUSH_MSG") && mSubGroupId != 0 && subGroupList != null) {

            selectGroup(mSubGroupId);
        }
    }

    /**
     * Scans linearly for the first group with a matching id. A match moves the spinner there; no
     * match shows a deep-link error dialog. Requires subGroupList to be non-null.
     */
    public void selectGroup(long subGroupId) {
        boolean foundAtList = false;
        ModelGroup groupToSelect = null;
        for (ModelGroup group : subGroupList) {
            if (group.getGroupId() == subGroupId) {
                foundAtList = true;
                groupToSelect = group;
                break;
            }
        }

        if (foundAtList) {
            spinnerGroup.setSelection(subGroupList.indexOf(groupToSelect));
        } else {
            UtilityCommon.showDeepLinkError(getContext(), getString(R.string.dl_108), getString(R.string.invalid_subgroup_id));
        }
    }

    @Override
    protected void populateContentList(@Nullable List<ModelContent> pageData, int pageNumber) {
        hideLoadingContainer();

        // Page 1, or a missing adapter, rebuilds the adapter with this page. Later pages are
        // appended: page 2 with 20 items appends them, while a page 3 that is null or empty only
        // clears the scroll listener's loading flag.
        if (adapter == null || pageNumber == 1) {
            initializeAdapter(pageData);
        } else {
            if (pageData != null && pageData.size() > 0) {
                adapter.appendItems(pageData);
            } else {
                endlessRecyclerOnScrollListener.setLoading(false);
            }
        }
    }

    /**
     * Builds a new adapter over contentList and a new scroll listener on the same grid manager, so
     * the page tracking of the old listener is discarded with it.
     */
    protected void initializeAdapter(List<ModelContent> contentList) {
        adapter = new AdapterContent(new IOnClickItem() {
            @Override
            public void onClickItem(int position, Object object) {
                ModelContent modelContent = (ModelContent) object;
                Intent intent;
                if (modelContent.isPlayable()) {
                    intent = ActivityPlayerMobile.getIntentForPlayer(getActivity(),
                            modelContent, getString(R.string.vod));
                } else {
                    intent = ActivityDetailVODMobile.getIntentForContentDetail(getActivity(),
                            modelContent.getContentId());
                }
                // Forwards the fragment's from_source argument to whichever screen is opened.
                intent.putExtra("from_source", getArguments().getString("from_source"));
                startActivity(intent);

                // Looks up the selected sub-group again at click time to track its default title
                // alongside the item's.
                GoogleAnalyticsManager.trackSubGroupContentSelection(modelContent.getDefaultTitle(), getSelectedGroup(subGroupList).getDefaultTitle());

                // for displaying debug message only
                UtilityCommon.displayToastDeveloper(modelContent.getTitle() + " : " + modelContent.getContentType().getName());
            }
        }, contentList, R.layout.list_row_content_mobile);
        recyclerView.setAdapter(adapter);

        // Removing the previous listener keeps it from requesting pages for a list it no longer
        // serves, so only one listener triggers loads.
        if (endlessRecyclerOnScrollListener != null) {
            recyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(contentGridLayoutManager){
            @Override
            public void onLoadMore(int current_page) {
                // Triggered only when new data needs to be appended to the list
                ModelGroup selectedGroup = getSelectedGroup(subGroupList);
                // Paging needs a selected sub-group; until one is set, scrolling to the end
                // requests nothing.
                if (selectedGroup != null) {
                    requestGroupContent(selectedGroup);
                }
            }
        };

        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }
}
