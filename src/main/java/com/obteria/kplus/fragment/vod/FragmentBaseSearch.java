/*
 * Runs one text search across on-demand (VOD) content, broadcast schedule programs and broadcast
 * channels, and hands each result count to a subclass that shows them in three tabs. A query
 * enters through onSearchRequest, which resets the counters and calls searchVODContent. A current
 * VOD response starts searchBroadcast, a current broadcast response starts requestEPG, and its
 * success calls updateTabSelection, so the three requests run one after another. Each callback
 * compares its query with lastSearchedText and drops results of an older query. Further VOD pages
 * load on scroll through searchVODContentLoadMore, and failures show a popup, a retry control and
 * an analytics event.
 */
package com.obteria.kplus.fragment.vod;

import android.content.res.Configuration;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.adapter.vod.AdapterSearch;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.broadcast.schedule.FragmentBroadcastSchedule;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.app.config.direct.Feature;
import com.obteria.kplus.model.api.get.channels.CategoryImages;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.channels.Images;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.vod.BasicContentInfo;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelSearchProgram;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.BroadcastSearchResponse;
import com.obteria.kplus.model.vod.get.ContentSearchRootWrapper;
import com.obteria.kplus.model.vod.get.ContentSearchWrapper;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.BroadcastDataHandler;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.recyclerview.EndlessRecyclerOnScrollListener;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses receive the three per-tab totals through the abstract callbacks and choose the tab
 * shown. This class never assigns adapterVOD or adapterBroadcast; it only notifies them, so a
 * subclass must set them before any search response arrives.
 */
public abstract class FragmentBaseSearch extends FragmentBase {
    protected RecyclerView recyclerViewVOD;
    private GridLayoutManager layoutManagerVOD;
    private FragmentBase fragmentBroadcastSchedule;
    protected View recyclerViewVODContainer;
    protected TextView emptyMsgTextView;
    /**
     * VOD results accumulated across pages. onSearchRequest clears it for a new query and each
     * page is appended, so its size is also the offset of the next page request.
     */
    protected List<ModelContent> mContentList = new ArrayList<>();
    protected EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    protected AdapterSearch adapterVOD;
    protected View loadMoreProgress;
    /**
     * Total VOD hits the server reports for the current query, not the number loaded; paging and
     * the tab choice compare against it.
     */
    private int totalRecordsVOD = 0;
    /**
     * Most recent query text. Response callbacks compare their own query with it and ignore
     * results when they differ, so a slow reply to an older query cannot overwrite newer results.
     */
    protected String lastSearchedText;
    protected View toolbarDivider;
    protected FrameLayout fragmentContainer;
    /**
     * These map a VOD or broadcast item to the id, title, image and info line that the shared
     * AdapterSearch binds; both are built in setListeners.
     */
    protected AdapterSearch.ContentInfoRequestListener contentInfoListenerVOD;
    protected AdapterSearch.ContentInfoRequestListener contentInfoListenerBroadcast;
    private MoengageAnalyticsManager moeAnalyticsManager;

    /**
     * Called with the server total after each current VOD page and after a failed load-more, so
     * the subclass can refresh its tab label or empty state.
     */
    protected abstract void onVODResponse(int totalRecords);

    protected RecyclerView recyclerViewBroadcast;
    protected AdapterSearch adapterBroadcast;
    private GridLayoutManager layoutManagerBroadcast;
    /**
     * Number of broadcast programs in the last response; unlike the VOD total it is the list size,
     * because broadcast search is not paged here.
     */
    private int totalRecordsBroadcast = 0;
    protected abstract void onBroadcastResponse(int totalRecords);

    protected BroadcastDataHandler broadcastDataHandler;
    /**
     * Broadcast programs shown by adapterBroadcast, held as Object so the shared adapter binds
     * them through contentInfoListenerBroadcast; each current broadcast response replaces the
     * whole list.
     */
    protected List<Object> mSearchProgramList = new ArrayList<>();
    /**
     * Localised tab titles filled in setListeners; they remain empty strings if no feature carries
     * the matching name.
     */
    protected String vod = "";
    protected String broadcastSchedule = "";
    protected String broadcastChannels = "";
    /**
     * Channels from the EPG request; selectCategory passes them to the schedule fragment in the
     * channel tab.
     */
    protected ArrayList<Channel> arrayListChannels = new ArrayList<>();
    private int totalRecordsBroadcastChannels = 0;

    protected abstract void onBroadcastChannelsResponse(int totalRecords);

    @Override
    protected void initializeViews(View view) {
        // Both grids take their column count from UtilityCommon.getGridSpanSize, and
        // onConfigurationChanged uses both managers, so they must exist before the first
        // configuration change.
        emptyMsgTextView = (TextView) view.findViewById(R.id.empty_message_text_view);
        layoutManagerVOD = new GridLayoutManager(getContext(),
                UtilityCommon.getGridSpanSize());
        layoutManagerBroadcast = new GridLayoutManager(getContext(),
                UtilityCommon.getGridSpanSize());

        recyclerViewBroadcast = (RecyclerView) view.findViewById(R.id.fragment_search_recycler_view_broadcast);
        recyclerViewBroadcast.setLayoutManager(layoutManagerBroadcast);

        recyclerViewVOD = (RecyclerView) view.findViewById(R.id.fragment_search_recycler_view_vod);
        recyclerViewVOD.setLayoutManager(layoutManagerVOD);
        recyclerViewVODContainer = view.findViewById(R.id.fragment_search_recycler_view_vod_container);
        loadMoreProgress = view.findViewById(R.id.progress_bar);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragmentContainer);
        toolbarDivider = view.findViewById(R.id.menu_content_divider);

        // The handler is created and registered with the event bus here rather than in
        // registerOtto, which is empty; unregisterOtto releases it.
        broadcastDataHandler = new BroadcastDataHandler();
        broadcastDataHandler.registerOtto();

        moeAnalyticsManager = new MoengageAnalyticsManager();
    }

    @Override
    protected void setListeners() {
        List<Feature> listSubFeature;
        List<Feature> listFeature;
        // The feature list is built from the paired title and name resource arrays with the
        // sub-feature list attached; only the entries named broadcast_schedule and vod are read,
        // to take their localised titles.
        listSubFeature = UtilityCommon.createList(1,
                getResources().getStringArray(R.array.sub_feature_title),
                getResources().getStringArray(R.array.sub_feature_name), null);
        listFeature = UtilityCommon.createList(2,
                getResources().getStringArray(R.array.feature_title),
                getResources().getStringArray(R.array.feature_name), listSubFeature);

        for(int i=0; i<listFeature.size(); i++) {
            Feature feature = listFeature.get(i);
            if (feature.getName().equals("broadcast_schedule")) {
                broadcastSchedule = feature.getLocalTitle();
            } else if(feature.getName().equals("vod")) {
                vod = feature.getLocalTitle();
            }
        }
        broadcastChannels = getString(R.string.search_type_channel);

        // VOD items show their numeric content id as a string and a duration line built from
        // minutes, e.g. 95 fills the duration_mins string with 95.
        contentInfoListenerVOD = new AdapterSearch.ContentInfoRequestListener() {
            @Override
            public BasicContentInfo onBindView(Object object) {
                ModelContent content = (ModelContent) object;
                return new BasicContentInfo(content.getContentId() + "",
                        content.getTitle(),
                        content.getImageUrl(),
                        getString(R.string.duration_mins, content.getDurationMins()),
                        content.getAdditionalInfo());
            }
        };
        // Broadcast items use a start-to-end time range as the info line and carry no additional
        // info.
        contentInfoListenerBroadcast = new AdapterSearch.ContentInfoRequestListener() {
            @Override
            public BasicContentInfo onBindView(Object object) {
                ModelSearchProgram program = (ModelSearchProgram) object;
                String broadcastInfo = program.getStartTimeHourAndMinutes() + " - " + program.getEndTimeHourAndMinutes();

                // The image falls back in order: first program image, then first category image
                // when the program image is missing or empty, otherwise null.
                String imageUrl = null;
                List<Images> imagesList = program.getImagesList();
                if (imagesList != null && !imagesList.isEmpty()) {
                    imageUrl = imagesList.get(0).getUrl();
                }
                if ((imageUrl == null) || imageUrl.isEmpty()) {
                    List<CategoryImages> categoryImages = program.getCategoryImages();
                    if (categoryImages != null && !categoryImages.isEmpty()) {
                        imageUrl = categoryImages.get(0).getUrl();
                    }
                }

                return new BasicContentInfo(program.getContentId(),
                        program.getTitle(),
                        imageUrl,
                        broadcastInfo,
                        null);
            }
        };
    }

    @Override
    protected void registerOtto() {
    }

    @Override
    protected void unregisterOtto() {
        broadcastDataHandler.unregisterOtto();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count is recomputed for the new orientation or screen size so both grids
        // relayout with the right number of columns.
        layoutManagerVOD.setSpanCount(UtilityCommon.getGridSpanSize());
        layoutManagerBroadcast.setSpanCount(UtilityCommon.getGridSpanSize());
    }

    /**
     * Replaces any earlier endless-scroll listener so only one is attached to the VOD grid; it is
     * tied to layoutManagerVOD, so it drives VOD paging alone.
     */
    protected void setScrollListener() {
        if (endlessRecyclerOnScrollListener != null) {
            recyclerViewVOD.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManagerVOD) {
            @Override
            public void onLoadMore(int current_page) {
                // Paging continues only while fewer items are loaded than the server total, e.g.
                // 20 loaded of 45 requests more, 45 of 45 stops.
                boolean loadMorePresent = isNextPageAvailable(mContentList.size());

                if (loadMorePresent) {
                    searchVODContentLoadMore();
                    //Show progress bar
                    UtilityCommon.showView(loadMoreProgress);
                }
            }
        };
        recyclerViewVOD.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    protected void searchBroadcast(final String textToSearch) {
        // The loading view stays up through this request; the requestEPG callbacks hide it once
        // channels arrive or fail.
        showLoadingContainer();
        VODRestClientManager.getInstance().searchBroadcast(textToSearch, new VODRestCallback<BroadcastSearchResponse>() {
            @Override
            public void onSuccess(@NonNull BroadcastSearchResponse broadcastSearchResponse) {
                if (getView() != null) {
                    List<ModelSearchProgram> searchProgramList = broadcastSearchResponse.getSearchProgramList();
                    // A null program list leaves the counter, the list and the subclass untouched.
                    if (searchProgramList != null) {
                        totalRecordsBroadcast = searchProgramList.size();
                        if (totalRecordsBroadcast <= 0) {
                            searchNoResultEventMoengage("BROADCAST_SCHEDULE");
                        }
                        // check last searched text matches to return result
                        if (lastSearchedText.equals(textToSearch)) {
                            // Only a still-current query starts the channel request and replaces
                            // the program list, while the subclass is told the count either way.
                            requestEPG(textToSearch);
                            mSearchProgramList.clear();
                            mSearchProgramList.addAll(searchProgramList);
                            adapterBroadcast.notifyDataSetChanged();
                        }
                        // update the total records received
                        onBroadcastResponse(totalRecordsBroadcast);
                    }
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(error.setType("SBS").getFormattedErrorMsg());
                    // Retry reruns the whole broadcast search, which shows its own loading view
                    // again.
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            searchBroadcast(textToSearch);
                        }
                    });
                    sendSearchEventFailureToMoengage(error, "BROADCAST_SCHEDULE");
                }
            }
        });
    }

    /**
     * Sets up the shared BroadcastDataHandler as a foreground request filtered by the query text;
     * its success is the last step of the search chain and ends in updateTabSelection. Nothing
     * happens if the handler is null.
     */
    private void requestEPG(final String textToSearch) {
        if (broadcastDataHandler != null) {
            broadcastDataHandler.setBackgroundRequest(false);
            broadcastDataHandler.setFilters(textToSearch);
            broadcastDataHandler.requestData(new BroadcastDataHandler.DataResponseListener() {
                @Override
                public void shouldShowLoading(boolean shouldShowLoading) {
                    // do nothing
                }

                @Override
                public void onSuccess(ArrayList<Channel> arrayList) {
                    hideLoadingContainer();
                    // The returned list replaces the previous channels, and its size becomes the
                    // channel total used for the tab choice.
                    arrayListChannels = arrayList;
                    totalRecordsBroadcastChannels = arrayListChannels.size();

                    if (totalRecordsBroadcastChannels <= 0) {
                        searchNoResultEventMoengage("CHANNEL");
                    }
                    onBroadcastChannelsResponse(totalRecordsBroadcastChannels);
                    updateTabSelection();

                }

                @Override
                public void onGetChannelsFailure(GetChannels getChannelsModelResponse) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(getChannelsModelResponse.getErrorMessageToDisplayWithCode());
                    // A channel failure goes to analytics only when it carries an in-app error;
                    // the popup and the retry control are shown regardless.
                    if (getChannelsModelResponse.getInAppError() != null) {
                        ModelError modelError = getChannelsModelResponse.getInAppError();
                        sendSearchEventFailureToMoengage(modelError, "CHANNEL");
                    }
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            // requestEPG does not show the loading view itself, so the retry path
                            // shows it before calling again.
                            showLoadingContainer();
                            requestEPG(textToSearch);
                        }
                    });
                }

                @Override
                public void onGetEPGFailure(GetProgramGuide getProgramGuideModelResponse) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(getProgramGuideModelResponse.getErrorMessageToDisplayWithCode());
                    // A program guide failure is turned into a ModelError so the same analytics
                    // helper can report it under the broadcast schedule type.
                    ModelError modelError = new ModelError("PGC", String.valueOf(getProgramGuideModelResponse.getErrorCode()), getProgramGuideModelResponse.getErrorMessageToDisplay());
                    sendSearchEventFailureToMoengage(modelError, "BROADCAST_SCHEDULE");
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestEPG(textToSearch);
                        }
                    });
                }
            });
        }
    }


    /**
     * Starts a search at offset 0. It sets lastSearchedText itself because the retry button calls
     * it directly, bypassing onSearchRequest. Results are appended to mContentList, so
     * onSearchRequest clears the list first.
     */
    protected void searchVODContent(final String textToSearch) {
        lastSearchedText = textToSearch;
        totalRecordsVOD = 0;
        showLoadingContainer();
        VODRestClientManager.getInstance().searchContent(textToSearch, 0, new VODRestCallback<ContentSearchRootWrapper>() {
            @Override
            public void onSuccess(@NonNull ContentSearchRootWrapper response) {
                if (getView() != null) {
                    hideRetryContainer();
                    hideLoadingContainer();
                    List<ContentSearchWrapper> contentList = response.getHits();
                    // The server total, not the page size, sets how far the endless scroll may
                    // page.
                    totalRecordsVOD = response.getTotal();

                    List<ModelContent> listModelContent = new ArrayList<>();
                    for (int i = 0; i < contentList.size(); i++) {
                        listModelContent.add(contentList.get(i).getContentModel());
                    }

                    if (listModelContent.isEmpty()) {
                        searchNoResultEventMoengage("VOD");
                    }

                    // check last searched text matches to return result
                    if (lastSearchedText.equals(textToSearch)) {
                        // Starting the broadcast search only after a current VOD response is what
                        // chains the three requests in order.
                        searchBroadcast(textToSearch);
                        mContentList.addAll(listModelContent);
                        adapterVOD.notifyDataSetChanged();
                        // update the total records received
                        onVODResponse(totalRecordsVOD);
                    }
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(error.setType("SVD").getFormattedErrorMsg());
                    sendSearchEventFailureToMoengage(error, "VOD");
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry hides the load-more spinner in case it is still visible, then
                            // reruns the first page.
                            UtilityCommon.hideView(loadMoreProgress);
                            hideRetryContainer();
                            searchVODContent(textToSearch);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends one analytics event per failure with the current query, formatted error code and
     * message, the result type and a local timestamp.
     */
    private void sendSearchEventFailureToMoengage(ModelError error, String searchType) {
        PayloadBuilder searchEventFailure = new PayloadBuilder();
        searchEventFailure.putAttrString("KEYWORDS", lastSearchedText);
        searchEventFailure.putAttrString("ERROR_CODE", error.getFormattedErrorTypeAndCode());
        searchEventFailure.putAttrString("ERROR_MESSAGE", error.getFormattedErrorMsg());
        searchEventFailure.putAttrString("SEARCH_TYPE",searchType);
        searchEventFailure.putAttrString("ERROR_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        moeAnalyticsManager.trackEvent("SEARCH_EVENT_FAILURE", searchEventFailure);
    }

    /**
     * Loads the next VOD page using the number of loaded items as the offset; the query is
     * captured before the call so a reply for an older query can be recognised.
     */
    protected void searchVODContentLoadMore() {
        final String textToSearch = lastSearchedText;
        VODRestClientManager.getInstance().searchContent(textToSearch, mContentList.size(), new VODRestCallback<ContentSearchRootWrapper>() {
            @Override
            public void onSuccess(@NonNull ContentSearchRootWrapper response) {
                List<ContentSearchWrapper> contentList = response.getHits();

                List<ModelContent> listModelContent = new ArrayList<>();
                for (int i = 0; i < contentList.size(); i++) {
                    listModelContent.add(contentList.get(i).getContentModel());
                }

                //Check search request is still valid? A page of an older query is dropped.
                if (lastSearchedText.equals(textToSearch)) {
                    UtilityCommon.hideView(loadMoreProgress);
                } else {
                    // Returning here also skips the no-result event and the subclass callback for
                    // the older query.
                    return;
                }
                if (listModelContent.isEmpty()) {
                    searchNoResultEventMoengage("VOD");
                }
                mContentList.addAll(listModelContent);
                adapterVOD.notifyDataSetChanged();
                onVODResponse(totalRecordsVOD);
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                // On failure no items are added and no retry is offered; the subclass gets the
                // unchanged total and the error is reported.
                onVODResponse(totalRecordsVOD);
                sendSearchEventFailureToMoengage(error, "VOD");
            }
        });
    }

    /**
     * Entry point for a new query. Resetting all three totals keeps stale counts from steering the
     * tab choice, and the scroll listener is reattached and VOD results cleared before the first
     * request.
     */
    public void onSearchRequest(final String textToSearch) {
        totalRecordsVOD = 0;
        totalRecordsBroadcast = 0;
        totalRecordsBroadcastChannels = 0;

        // setup scroll listener
        setScrollListener();
        //remove all existing content
        mContentList.clear();
        lastSearchedText=textToSearch;
        // send a new request with search string
        searchVODContent(textToSearch);
        GoogleAnalyticsManager.trackSearchQuery(textToSearch);
    }

    /**
     * With a total of 0, before a response or when nothing matched, this is always false because a
     * list size cannot be negative.
     */
    protected boolean isNextPageAvailable(int loadedContentLength) {
        return loadedContentLength < totalRecordsVOD;
    }

    /**
     * The empty-message helpers share one view and each reads only its own total, so the message
     * must be refreshed whenever the visible tab changes.
     */
    protected void showEmptyMsgBroadcast() {
        emptyMsgTextView.setVisibility(totalRecordsBroadcast > 0 ? View.GONE : View.VISIBLE);
    }

    protected void searchNoResultEventMoengage(String searchType) {
        PayloadBuilder searchResultEvent = new PayloadBuilder();
        searchResultEvent.putAttrString("KEYWORDS", lastSearchedText);
        searchResultEvent.putAttrString("SEARCH_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        searchResultEvent.putAttrString("SEARCH_TYPE",searchType);
        moeAnalyticsManager.trackEvent("SEARCH_NO_RESULT", searchResultEvent);
    }

    protected void showEmptyMsgBroadcastChannels() {
        emptyMsgTextView.setVisibility(totalRecordsBroadcastChannels > 0 ? View.GONE : View.VISIBLE);
    }

    protected void showEmptyMsgVOD() {
        emptyMsgTextView.setVisibility(totalRecordsVOD > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the views of one tab: 0 the VOD grid, 1 the broadcast grid, 2 the channel schedule
     * fragment. Any other position changes no views and is tracked as VOD.
     */
    protected void selectCategory(int positon) {
        String searchType="VOD";
        switch (positon) {
            case 0:
                searchType="VOD";
                UtilityCommon.showView(toolbarDivider);
                UtilityCommon.showView(recyclerViewVODContainer);
                UtilityCommon.hideView(recyclerViewBroadcast);
                UtilityCommon.hideView(fragmentContainer);
                showEmptyMsgVOD();
                removeFragment(fragmentBroadcastSchedule);
                break;
            case 1:
                searchType="Broadcast Schedule";
                UtilityCommon.showView(toolbarDivider);
                UtilityCommon.showView(recyclerViewBroadcast);
                UtilityCommon.hideView(recyclerViewVODContainer);
                UtilityCommon.hideView(fragmentContainer);
                removeFragment(fragmentBroadcastSchedule);
                showEmptyMsgBroadcast();

                break;
            case 2:
                searchType="Channel";
                UtilityCommon.hideView(recyclerViewBroadcast);
                UtilityCommon.hideView(recyclerViewVODContainer);
                // The schedule fragment is built only when channels were found; otherwise both
                // grids stay hidden and the empty message decides what is seen.
                if (!arrayListChannels.isEmpty()) {
                    UtilityCommon.hideView(toolbarDivider);
                    UtilityCommon.showView(fragmentContainer);
                    // The session's stored schedule is cleared before a new schedule fragment is
                    // made from the channels and query; tablets and phones use different fragment
                    // classes.
                    SessionManager.getInstance().setModelBroadcastSchedule(null);
                    if (UtilityCommon.isTablet()) {
                        fragmentBroadcastSchedule = FragmentBroadcastSchedule.newInstance(arrayListChannels, lastSearchedText, "SEARCH_RESULT");
                    } else {
                        fragmentBroadcastSchedule = com.obteria.kplus.fragment.broadcast.schedule.mobile.FragmentBroadcastSchedule.newInstance(arrayListChannels, lastSearchedText, "SEARCH_RESULT");
                    }
                    replaceFragment(R.id.fragmentContainer, fragmentBroadcastSchedule);
                }
                showEmptyMsgBroadcastChannels();
                break;
        }

        GoogleAnalyticsManager.trackSearchResultSelection(searchType);
    }

    protected abstract void searchTypePosition(int position);

    /**
     * Picks the first tab with results in the order VOD, broadcast, channels, falling back to VOD.
     * E.g. VOD 0 and broadcast 4 gives 1; VOD 0, broadcast 0 and channels 3 gives 2; all zero
     * gives 0 with the VOD empty message shown.
     */
    private void updateTabSelection() {
        int position = 0;
        if (((totalRecordsVOD) == 0) && ((totalRecordsBroadcast) > 0)) {
            position = 1;
            showEmptyMsgBroadcast();
        } else if (((totalRecordsVOD) == 0) && ((totalRecordsBroadcast) == 0) && ((totalRecordsBroadcastChannels) > 0)) {
            position = 2;
            showEmptyMsgBroadcastChannels();
        } else {
            showEmptyMsgVOD();
        }
        searchTypePosition(position);
    }
}
