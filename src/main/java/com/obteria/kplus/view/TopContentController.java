/*
 * Loads a list of playable content into a ViewTopContents panel and shows it through
 * AdapterContent with one item marked as selected. setDataTypeAndValue picks the source: a group,
 * a collection, a search, or the configured top-contents group for any other type. Group and
 * collection results shorter than MIN_COUNT get one top-contents request appended, with duplicates
 * dropped, before the list is cut to the configured page size. Each failed request shows a retry
 * control that repeats the same request, and setSelectedContentId works only after the first list
 * has been shown.
 */
package com.obteria.kplus.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obteria.kplus.R;
import com.obteria.kplus.adapter.vod.AdapterContent;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.vod.ModelCollection;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.CollectionItemResponse;
import com.obteria.kplus.model.vod.get.ContentSearchRootWrapper;
import com.obteria.kplus.model.vod.get.ContentSearchWrapper;
import com.obteria.kplus.model.vod.get.GroupDetailResponse;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class TopContentController {

    private final RecyclerView recyclerView;
    private final IOnClickItem onItemClick;
    private final ViewTopContents topContentView;
    /**
     * Kept so each new adapter built in populateData gets the same selection again.
     */
    private long selectedContentId;
    /**
     * Null until populateData first builds it; setSelectedContentId must not run before then.
     */
    private AdapterContent adapter;
    /**
     * Collects the first request's items and then the appended top contents; collection and search
     * results replace it instead.
     */
    private List<ModelContent> contentList = new ArrayList<>();
    /**
     * Example: a group that leaves 4 playable items is below 10, so top contents are requested and
     * appended.
     */
    private static final int MIN_COUNT = 10;

    /**
     * Any other dataType value, such as 0, falls to the default branch and loads top contents
     * directly.
     */
    public static final int TYPE_GROUP = 1, TYPE_COLLECTION = 2, TYPE_SEARCH = 3;
    /**
     * Unboxed by the switch in requestDataForList, so it must be set through setDataTypeAndValue
     * before any request runs.
     */
    private Integer dataType;
    private String dataValue;
    /**
     * Set when top contents answer or return 404; it stops populateData from requesting them more
     * than once per data pair.
     */
    private boolean isTopContentLoaded = false;

    public TopContentController(final Context context, final IOnClickItem onClickItem, long selectedContentId) {
        this.topContentView = new ViewTopContents(context);
        this.onItemClick = onClickItem;
        this.selectedContentId = selectedContentId;
        this.recyclerView = topContentView.getRecyclerView();

        // Added once per controller, since the view and its RecyclerView live as long as this
        // object.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(context.getResources().getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

    }

    public void setDataTypeAndValue(final Pair<Integer, String> typeAndValuePair) {
        dataType = typeAndValuePair.first;
        dataValue = typeAndValuePair.second;
        // Cleared together with the flag so results from the new pair start from an empty list and
        // may trigger their own top-up.
        contentList = new ArrayList<>();
        isTopContentLoaded = false;

        requestDataForList();
    }

    private void requestDataForList() {
        topContentView.showLoading();
        switch (dataType) {
            case TYPE_GROUP:
                // For group and collection types dataValue must be decimal text; otherwise
                // Long.parseLong throws NumberFormatException.
                final long groupId = Long.parseLong(dataValue);
                requestGroupContents(groupId);
                break;

            case TYPE_COLLECTION:
                requestCollectionDetail();
                break;

            case TYPE_SEARCH:
                searchVODContent(dataValue);
                break;

            default:
                requestTopContents();
                break;
        }
    }

    public void showInContainer(@NonNull ViewGroup container) {
        ViewParent parent = topContentView.getParent();
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the panel is detached from any earlier container first.
        if (parent != null) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            parentViewGroup.removeView(topContentView);
        }
        container.addView(topContentView);
    }

    private void requestGroupContents(final long groupId) {

        com.obteria.kplus.rest.vod.VODRestClientManager.getInstance().getGroupContents(groupId, 1, 3, new VODRestCallback<GroupDetailResponse>() {
            @Override
            public void onSuccess(@NonNull GroupDetailResponse groupItemResponse) {
                topContentView.hideLoading();
                final List<ModelContent> list = groupItemResponse.getGroup().getContents().getMovieList();
                // Appends rather than replaces, so a later top-contents answer can extend the same
                // list.
                contentList.addAll(list);
                removeNonPlayableContents();
                populateData();
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                topContentView.hideLoading();
                topContentView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        topContentView.hideRetry();
                        topContentView.showLoading();
                        requestGroupContents(groupId);
                    }
                });
            }
        });
    }

    private void requestTopContents() {
        final long topContentGroupId = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getTopContentGroupId();
        final int topContentFilterId = (int) SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getTopContentFilterId();
        // Group and filter ids come from the app config held by SessionManager, and the items are
        // added after the group or collection items already loaded.
        com.obteria.kplus.rest.vod.VODRestClientManager.getInstance().getTopContents(topContentGroupId, 1, topContentFilterId, new VODRestCallback<GroupDetailResponse>() {
            @Override
            public void onSuccess(@NonNull GroupDetailResponse groupItemResponse) {
                isTopContentLoaded = true;
                topContentView.hideLoading();
                final List<ModelContent> list = groupItemResponse.getGroup().getContents().getMovieList();
                // Run before addAll, so only new items are checked against contentList.
                removeDuplicates(list);
                contentList.addAll(list);
                removeNonPlayableContents();
                populateData();
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                topContentView.hideLoading();
                // -1 stands for a missing code; only an exact 404 is treated as no top contents
                // and skips the retry.
                int errorCode = -1;
                if (error.getExtras().containsKey("errorCode")) {
                    errorCode = (Integer) error.getExtras().get("errorCode");
                }
                if (errorCode == 404) {
                    // Marks top contents as loaded so populateData shows the current list, even an
                    // empty one, instead of requesting again.
                    isTopContentLoaded = true;
                    removeNonPlayableContents();
                    populateData();
                } else {
                    topContentView.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            topContentView.hideRetry();
                            topContentView.showLoading();
                            requestTopContents();
                        }
                    });
                }
            }
        });
    }

    /**
     * Remove contents which are already loaded.
     */
    private void removeDuplicates(List<ModelContent> list) {
        // Changes the incoming list in place: for each loaded id, at most one match is removed,
        // the one nearest the end. Example: loaded [7] with incoming [7, 9, 7] leaves [7, 9].
        for (int i = 0; i < contentList.size(); i++) {
            final long contentId = contentList.get(i).getContentId();
            for (int j = list.size() - 1; j >= 0; j--) {
                if (contentId == list.get(j).getContentId()) {
                    list.remove(j);
                    break;
                }
            }
        }
    }

    private void requestCollectionDetail() {

        long collectionId = Long.parseLong(dataValue);

        com.obteria.kplus.rest.vod.VODRestClientManager.getInstance().getCollectionDetail(collectionId, new VODRestCallback<CollectionItemResponse>() {
            @Override
            public void onSuccess(@NonNull CollectionItemResponse collectionItemResponse) {
                topContentView.hideLoading();
                final ModelCollection modelCollection = collectionItemResponse.getModelCollection();
                // When no collection comes back, loading is hidden but neither a list nor a retry
                // control is shown.
                if (modelCollection != null) {
                    contentList = modelCollection.getCollection();
                    removeNonPlayableContents();
                    populateData();
                }

            }

            @Override
            public void onFail(@NonNull ModelError error) {
                topContentView.hideLoading();
                topContentView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        topContentView.hideRetry();
                        topContentView.showLoading();
                        requestCollectionDetail();
                    }
                });

            }
        });
    }

    private void searchVODContent(final String textToSearch) {
        com.obteria.kplus.rest.vod.VODRestClientManager.getInstance().searchContent(textToSearch, 0, new VODRestCallback<ContentSearchRootWrapper>() {
            @Override
            public void onSuccess(@NonNull ContentSearchRootWrapper contentSearchRootWrapper) {
                topContentView.hideLoading();
                final List<ContentSearchWrapper> hits = contentSearchRootWrapper.getHits();
                // Search hits replace the list and are not filtered for playability, and
                // populateData never appends top contents to them.
                contentList = new ArrayList<>();
                for (int i = 0; i < hits.size(); i++) {
                    contentList.add(hits.get(i).getContentModel());
                }
                populateData();
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                topContentView.hideLoading();
                topContentView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        topContentView.hideRetry();
                        topContentView.showLoading();
                        searchVODContent(textToSearch);
                    }
                });
            }
        });
    }

    public void setSelectedContentId(long selectedContentId) {
        this.selectedContentId = selectedContentId;
        // Rebinds every row so the marked item changes immediately.
        adapter.setSelectedContentId(selectedContentId);
        adapter.notifyDataSetChanged();
    }

    private void populateData() {
        int pageSize = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getPageSize();
        // A short list, other than search results, triggers one top-contents request, and this
        // method runs again when it answers. Once isTopContentLoaded is set the list is shown at
        // any size, even empty.
        if (contentList.size() < MIN_COUNT && !isTopContentLoaded && dataType != TYPE_SEARCH) {
            topContentView.showLoading();
            requestTopContents();
        } else {
            // Example: with pageSize 20 and 25 items, only the first 20 are kept; subList gives a
            // view of the earlier list, not a new list.
            if (contentList.size() > pageSize) {
                contentList = contentList.subList(0, pageSize);
            }
            adapter = new AdapterContent(onItemClick, contentList, R.layout.list_row_top_content_player);
            // Called before setAdapter so the first bind already shows the selection.
            setSelectedContentId(selectedContentId);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Remove non playable items from list.
     */
    private void removeNonPlayableContents() {
        // Walks backward so a removal does not shift indices that are still to be checked.
        for (int i = contentList.size() - 1; i >= 0; i--) {
            if (!contentList.get(i).isPlayable()) {
                contentList.remove(i);
            }
        }
    }
}
