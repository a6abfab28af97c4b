/*
 * Shows the VOD home screen as one grid list: a banner row, a thematic group section and a paged
 * list of top contents. Loading runs as a chain of callbacks: banners first, then thematic groups
 * in English and in Vietnamese, then the first page of top contents. Each step starts the next
 * only on success and only while the view still exists. generateDataList turns the loaded fields
 * into row models, and setAdapter installs them with a click handler that opens players, detail
 * screens or links and reports analytics. Later pages of top contents arrive through an endless
 * scroll listener and are appended to the same rows.
 */
package com.obteria.kplus.fragment.vod;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.tablet.ActivityProgramDetail;
import com.obteria.kplus.activity.vod.ActivityDetailVODMobile;
import com.obteria.kplus.activity.vod.ActivityDetailVODTablet;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.adapter.vod.AdapterMainVOD;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IObjectItemClick;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.vod.ModelBanner;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelGroupContents;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.BannerListResponse;
import com.obteria.kplus.model.vod.get.GroupDetailResponse;
import com.obteria.kplus.model.vod.get.ThematicItemResponse;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.SpacesItemDecoration;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.view.recyclerview.EndlessRecyclerOnScrollListener;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;
import java.util.List;

public class FragmentMainVOD extends FragmentBase {

    /**
     * Row models handed to the adapter. generateDataList clears and refills this same list rather
     * than creating a new one, and addTopContents appends to it for later pages.
     */
    private List<AdapterMainVOD.MainVODItemModel> itemModels = new ArrayList<>();
    private AdapterMainVOD adapter;
    private GridLayoutManager layoutManager;
    /**
     * Paging state of the top contents. Null means no page has loaded yet, which makes
     * requestTopContent ask for page 1 and makes its onFail treat an error as a first-load
     * failure.
     */
    private ModelGroupContents.VODPage pageInfoTopContent;
    /**
     * Top contents loaded so far. It stays null until the first page succeeds, and that null
     * selects the full-rebuild branch in requestTopContent.
     */
    private List<ModelContent> movieList;
    private List<ModelThematicGroup> menuItems;
    private List<ModelBanner> bannerList;
    /**
     * Current scroll listener. setAdapter replaces it on each call, and it is attached only when
     * there are top contents.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    public ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MoengageAnalyticsManager moengageAnalyticsManager;

    public static FragmentMainVOD newInstance() {
        return new FragmentMainVOD();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_vod;
    }

    /**
     * Returns the fragment to its unloaded state, so the next top-content request asks for page 1
     * and rebuilds the rows. The adapter itself is left in place.
     */
    public void resetData() {
        pageInfoTopContent = null;
        itemModels.clear();
        movieList = null;
        menuItems = null;
        bannerList = null;
        hideRetryContainer();
    }

    @Override
    public void performOnActivityCreatedTask() {
        // Shows the loading view, then starts the request chain with banners. The banner position
        // is reset to 0 first, and that stored position is reported plus one when a banner is
        // clicked.
        showLoadingContainer();
        UtilityCommon.sendParentalControlSelectableEvent(true);
        SessionManager.getInstance().setBannerPosition(0);
        requestBannerList();
    }

    @Override
    protected void initializeViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        initializeRecyclerView();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the rows and a new adapter after a configuration change, so rows are laid out
        // again with the span size for the new orientation. This is skipped before the first load
        // has created an adapter.
        if (adapter != null) {
            setAdapter(generateDataList());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moengageAnalyticsManager = new MoengageAnalyticsManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these makes the next top-content request start at page 1 and take the
        // first-page branch, instead of appending to a list from the destroyed view.
        movieList = null;
        pageInfoTopContent = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Tracks a screen view on every resume, not only on the first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenVODMain();
    }

    /**
     * Initialize Recyclerview
     */
    private void initializeRecyclerView() {
        // Twelve spans per row let cells take 3 or 4 spans. On a tablet, positions 0 to 3 always
        // take all 12. From position 4, where top contents begin in the tablet row list, a cell
        // takes 4 spans in portrait (3 per row) or 3 spans in landscape (4 per row). On other
        // devices every row spans all 12.
        layoutManager = new GridLayoutManager(getContext(), 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (UtilityCommon.isTablet() && position > 3) {
                    return UtilityCommon.isTabletPortrait() ? 4 : 3;
                }
                return 12;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Phones get a divider between rows. Otherwise, only cells after position 3 (the
        // top-content cells) get padding on the left, right and bottom, with none on top.
        if (UtilityCommon.isMobile()) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_vertical));
            recyclerView.addItemDecoration(dividerItemDecoration);
        } else {
            SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(0) {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) > 3) {
                        int medium = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_xxlarge);
                        outRect.set(medium, 0, medium, medium);
                    }
                }
            };
            recyclerView.addItemDecoration(spacesItemDecoration);
        }
    }

    /**
     * Request banner list
     */
    private void requestBannerList() {
        // Each callback checks getView(), so a response arriving after the view is gone does
        // nothing. Success stores the banners and moves on to the English groups. Failure stops
        // the chain and offers a retry that restarts at this step.
        VODRestCallback<BannerListResponse> callback = new VODRestCallback<BannerListResponse>() {
            @Override
            public void onSuccess(@NonNull BannerListResponse bannerListResponse) {
                if (getView() != null) {
                    bannerList = bannerListResponse.getBannerList();
                    requestMenuItemsEnglish();
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(error
                            .setType("BNR")
                            .getFormattedErrorMsg());
                    VODEvent.trackAppError(error);
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestBannerList();
                        }
                    });
                }
            }
        };
        VODRestClientManager.getInstance().getBannerList(callback);
    }

    /**
     * Get Menu English Items
     */
    private void requestMenuItemsEnglish() {
        // Stores the English groups in the session map under en-GB, then asks for the Vietnamese
        // ones. The chain continues only once this succeeds.
        VODRestCallback<ThematicItemResponse> callback = new VODRestCallback<ThematicItemResponse>() {
            @Override
            public void onSuccess(@NonNull ThematicItemResponse menuItemResponse) {
                if (getView() != null) {
                    SessionManager.getInstance().getThematicResponseMap().put("en-GB", menuItemResponse.getItems());
                    requestMenuItemsVietnamese();
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(error
                            .setType("TGP")
                            .getFormattedErrorMsg());
                    VODEvent.trackAppError(error);
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestMenuItemsEnglish();
                        }
                    });
                }
            }
        };
        VODRestClientManager.getInstance().getThematicItems(callback, "en-GB");
    }

    /**
     * Get Menu Vietnamese Items
     */
    private void requestMenuItemsVietnamese() {
        VODRestCallback<ThematicItemResponse> callback = new VODRestCallback<ThematicItemResponse>() {
            @Override
            public void onSuccess(@NonNull ThematicItemResponse menuItemResponse) {
                if (getView() != null) {
                    SessionManager.getInstance().getThematicResponseMap().put("vi-VN", menuItemResponse.getItems());
                    // Both languages are now cached in the session map, and menuItems takes the
                    // list whose key matches the current app language code. generateDataList adds
                    // no group rows on phones when this is null.
                    menuItems = SessionManager.getInstance().getThematicResponseMap().get(UtilityCommon.getApplicationCurrentLanguageCodeStringForVOD());
                    requestTopContent();
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    activityBase.displayPopupWithMessageOk(error
                            .setType("TGP")
                            .getFormattedErrorMsg());
                    showRetryContainer(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideRetryContainer();
                            showLoadingContainer();
                            requestMenuItemsVietnamese();
                        }
                    });
                }

            }
        };
        VODRestClientManager.getInstance().getThematicItems(callback, "vi-VN");
    }

    private void requestTopContent() {
        // Requests page 1 the first time, and afterwards the next page number reported by the
        // previous response. The group and filter ids come from the app configuration.
        int nextPage = pageInfoTopContent == null ? 1 : pageInfoTopContent.getNext();
        long groupId = SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getTopContentGroupId();
        int groupIdFilterId = (int) SessionManager.getInstance().getAppConfigDirect().getMain().getVod().getVodSetup().getTopContentFilterId();
        VODRestCallback<GroupDetailResponse> callback = new VODRestCallback<GroupDetailResponse>() {
            @Override
            public void onSuccess(@NonNull GroupDetailResponse groupItemResponse) {
                if (getView() != null) {
                    pageInfoTopContent = groupItemResponse.getGroup().getContents().getPage();
                    List<ModelContent> list = groupItemResponse.getGroup().getContents().getMovieList();
                    // On the first page, keep the list and build all rows and a new adapter. On
                    // later pages, append to movieList and to the row list, then refresh the
                    // adapter.
                    if (movieList == null) {
                        movieList = list;
                        setAdapter(generateDataList());
                    } else {
                        movieList.addAll(list);
                        addTopContents(list);
                        adapter.notifyDataSetChanged();
                    }
                    hideLoadingContainer();
                    UtilityCommon.hideView(progressBar);
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    UtilityCommon.hideView(progressBar);
                    // A failed later page only clears the scroll listener's loading flag, so
                    // scrolling can try again. No popup is shown.
                    if (pageInfoTopContent != null) {
                        endlessRecyclerOnScrollListener.setLoading(false);
                    } else {
                        int errorCode = -1;
                        if (error.getExtras().containsKey("errorCode")) {
                            errorCode = (int) error.getExtras().get("errorCode");
                        }
                        // A 404 on the first page is treated as no top contents: the list is built
                        // with banners, groups and both headers, but no content rows and no scroll
                        // listener. Any other code, or a missing errorCode (which stays -1), shows
                        // the error with a retry.
                        if (errorCode == 404) {
                            setAdapter(generateDataList());
                        } else {
                            activityBase.displayPopupWithMessageOk(
                                    error.setType("GCT")
                                            .getFormattedErrorMsg());
                            VODEvent.trackAppError(error);
                            showRetryContainer(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideRetryContainer();
                                    showLoadingContainer();
                                    requestTopContent();
                                }
                            });
                        }
                    }
                }
            }
        };
        VODRestClientManager.getInstance().getGroupContents(groupId, nextPage, groupIdFilterId, callback);
    }

    /**
     * Rows come in this order: the banner row (type 0), the group header (type 1), the groups, the
     * top-contents header (type 1), then one type 4 row per content. On phones each group gets its
     * own type 2 row; otherwise a single type 6 row carries the whole list, which may be null. For
     * example, a tablet with 10 contents gets 4 fixed rows, then 10 content rows at positions 4 to
     * 13.
     */
    @NonNull
    private List<AdapterMainVOD.MainVODItemModel> generateDataList() {
        itemModels.clear();
        itemModels.add(new AdapterMainVOD.MainVODItemModel(0, bannerList));
        itemModels.add(new AdapterMainVOD.MainVODItemModel(1, UtilityCommon.getStringValue(getActivity(), R.string.thematic_groups)));
        if (UtilityCommon.isMobile()) {
            if (menuItems != null) {
                for (int i = 0; i < menuItems.size(); i++) {
                    itemModels.add(new AdapterMainVOD.MainVODItemModel(2, menuItems.get(i)));
                }
            }
        } else {
            itemModels.add(new AdapterMainVOD.MainVODItemModel(6, menuItems));
        }
        itemModels.add(new AdapterMainVOD.MainVODItemModel(1, UtilityCommon.getStringValue(getActivity(), R.string.top_contents)));
        if (movieList != null && !movieList.isEmpty()) {
            addTopContents(movieList);
        }
        return itemModels;
    }

    /**
     * Appends one type 4 row per item to itemModels. It is used both for the initial build and for
     * each later page.
     */
    private void addTopContents(List<ModelContent> movieList) {
        for (int i = 0; i < movieList.size(); i++) {
            itemModels.add(new AdapterMainVOD.MainVODItemModel(4, movieList.get(i)));
        }
    }

    private void setAdapter(List<AdapterMainVOD.MainVODItemModel> itemModels) {
        // Clicks are dispatched by the clicked object's class. Thematic groups open a group detail
        // screen, contents open the player when playable or the content detail screen otherwise,
        // and banners follow their own type. Each opened screen gets a from_source extra naming
        // the section it came from.
        adapter = new AdapterMainVOD(itemModels, new IObjectItemClick() {
            @Override
            public void onObjectItemClick(Object object) {
                if (object instanceof ModelThematicGroup) {
                    ModelThematicGroup menuItem = (ModelThematicGroup) object;
                    Intent intent;
                    if (UtilityCommon.isMobile()) {
                        intent = ActivityDetailVODMobile.getIntentForMenuGroup(getActivity(), menuItem.getMenuId());
                    } else {
                        intent = ActivityDetailVODTablet.getIntentForMenuGroup(getActivity(), menuItem.getMenuId());
                    }
                    intent.putExtra("from_source", "THEMATIC_GROUPS");
                    startActivity(intent);
                    GoogleAnalyticsManager.trackThematicGroupSelection(menuItem.getDefaultTitle());
                    PayloadBuilder payloadBuilder = new PayloadBuilder();
                    payloadBuilder.putAttrString("GROUP_NAME", menuItem.getDefaultTitle());
                    moengageAnalyticsManager.trackEvent("THEMATIC_GROUP_VOD", payloadBuilder);
                } else if (object instanceof ModelContent) {
                    ModelContent content = (ModelContent) object;
                    if (content.isPlayable()) {
                        Intent intent;
                        if (UtilityCommon.isMobile()) {
                            intent = ActivityPlayerMobile.getIntentForPlayer(getActivity(), content, getString(R.string.vod));
                        } else {
                            intent = ActivityPlayerTablet.getIntentForMainVOD(getActivity(), content, getString(R.string.vod));
                        }
                        intent.putExtra("from_source", "TOP_CONTENTS");
                        startActivity(intent);
                    } else {
                        Intent intent;
                        if (UtilityCommon.isMobile()) {
                            intent = ActivityDetailVODMobile.getIntentForContentDetail(getActivity(), content.getContentId());
                        } else {
                            intent = ActivityDetailVODTablet.getIntentForContentDetail(getActivity(), -1L, content.getContentId(), -1L);
                        }
                        intent.putExtra("from_source", "TOP_CONTENTS");
                        startActivity(intent);
                    }
                    GoogleAnalyticsManager.trackTopContentSelection(content.getDefaultTitle());
                    PayloadBuilder payloadBuilder = new PayloadBuilder();
                    // The reported name is prefixed with the season title when there is a
                    // non-empty one. For example, season "Season 2" and title "Pilot" give "Season
                    // 2, Pilot"; otherwise the title is sent alone.
                    String seasonName = null;
                    if (content.getSeasonDetails() != null) {
                        seasonName = content.getSeasonDetails().getTitle();
                    }
                    if (TextUtils.isEmpty(seasonName)) {
                        payloadBuilder.putAttrString("CONTENT_NAME", content.getTitle());
                    } else {
                        payloadBuilder.putAttrString("CONTENT_NAME", seasonName + ", " + content.getTitle());
                    }
                    payloadBuilder.putAttrLong("CONTENT_ID", content.getContentId());
                    moengageAnalyticsManager.trackEvent("HOME_PAGE_VOD_TOP_CONTENTS", payloadBuilder);
                } else if (object instanceof ModelBanner) {
                    ModelBanner banner = (ModelBanner) object;
                    UtilityCommon.displayToastDeveloper(banner.getType());
                    // A promotional banner with a non-empty URL opens it with ACTION_VIEW. If no
                    // app can handle the link, the exception is only logged, so the click does
                    // nothing instead of crashing.
                    if (banner.isPromotional() && banner.getWebURL() != null && !banner.getWebURL().isEmpty()) {
                        try {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getWebURL()));
                            startActivity(myIntent);
                        } catch (ActivityNotFoundException e) {
                            UtilityCommon.printStackTrace(e);
                        }
                    } else if (banner.isEPG()) {
                        // An EPG banner opens the program detail for its channel and program ids.
                        // Phones use ActivityDetail with an extra flag set to true, while tablets
                        // use ActivityProgramDetail without that flag.
                        Bundle bundle = new Bundle();
                        if (UtilityCommon.isMobile()) {
                            bundle.putString("BUNDLE_KEY_CHANNEL_ID", banner.getChannelUUID());
                            bundle.putString("BUNDLE_KEY_PROGRAM_ID", banner.getProgramUUID());
                            bundle.putBoolean("BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL", true);
                            bundle.putString("from_source", "HOME_BANNER");
                            UtilityCommon.launchActivity(getActivity(), ActivityDetail.class, bundle);
                        } else {
                            bundle.putString("BUNDLE_KEY_CHANNEL_ID", banner.getChannelUUID());
                            bundle.putString("BUNDLE_KEY_PROGRAM_ID", banner.getProgramUUID());
                            bundle.putString("from_source", "HOME_BANNER");
                            UtilityCommon.launchActivity(getActivity(), ActivityProgramDetail.class, bundle);
                        }
                    } else if (banner.isContent()) {
                        // A content banner opens the player only when its content is playable.
                        // Otherwise no screen opens, though the banner selection is still tracked
                        // below.
                        if (banner.getContent().isPlayable()) {
                            Intent intent;
                            if (UtilityCommon.isMobile()) {
                                intent = ActivityPlayerMobile.getIntentForPlayer(getActivity(), banner.getContent(), getString(R.string.vod));
                            } else {
                                intent = ActivityPlayerTablet.getIntentForMainVOD(getActivity(), banner.getContent(), getString(R.string.vod));
                            }
                            intent.putExtra("from_source", "HOME_BANNER");
                            startActivity(intent);
                        }
                    }
                    // Reached for every banner type, whether or not a screen was opened.
                    GoogleAnalyticsManager.trackBannerSelection(banner.getType());
                    sendHomeBannerSelectionEventToMoengage(object);
                }
            }
        });
        // The old listener is removed first, so rebuilding the adapter never leaves two listeners
        // asking for the same next page.
        if (endlessRecyclerOnScrollListener != null) {
            recyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
        }
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads another page only when the previous page reported a next one. The progress
                // bar stays visible until requestTopContent's callback hides it.
                if (pageInfoTopContent != null && pageInfoTopContent.isNextAvailable()) {
                    UtilityCommon.showView(progressBar);
                    requestTopContent();
                }

            }
        };
        // Without top contents there is nothing to page through, so the listener is created but
        // not attached.
        if (movieList != null && !movieList.isEmpty()) {
            recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Method for sending home banner selection event to moengage
     */
    private void sendHomeBannerSelectionEventToMoengage(Object object) {
        if (object instanceof ModelBanner) {
            PayloadBuilder payload = new PayloadBuilder();
            // The stored position is zero-based and reported one-based, so a stored 0 is sent as
            // 1.
            payload.putAttrInt("BANNER_POSITION", SessionManager.getInstance().getBannerPosition() + 1);
            payload.putAttrString("BANNER_TYPE", ((ModelBanner) object).getType());
            // Only content banners carry a name, taken from their content's title.
            if (((ModelBanner) object).isContent()) {
                payload.putAttrString("BANNER_NAME", ((ModelBanner) object).getContent().getTitle());
            }
            moengageAnalyticsManager.trackEvent("HOME_BANNER", payload);
        }
    }
}
