package com.obteria.kplus.fragment.vod;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.ModelGroup;
import com.obteria.kplus.model.vod.ModelGroupContents;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.GroupDetailResponse;
import com.obteria.kplus.model.vod.get.ThematicGroupDetailResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

/**
 * Base for a thematic group screen: loads the subgroups first, then pages through the contents of
 * the chosen group; subclasses draw both.
 */
public abstract class FragmentBaseContentList extends FragmentBase {

    private static final String KEY_SELECTED_GROUP_ID = "KEY_SELECTED_GROUP_ID";

    private boolean isLoadingFirstPage;
    private ModelGroupContents.VODPage pageInfo;
    private ModelGroup group;
    /**
     * Unique tag to identify if the network call request is the latest
     */
    private String requestTag = "";

    protected ModelThematicGroup thematicGroupItem;

    /**
     * Zero means no group picked yet; setSelectedGroup uses -1 to clear it, and neither matches a
     * real group in getSelectedGroup.
     */
    private long selectedGroupId = 0L;

    @Override
    protected void performOnActivityCreatedTask() {
        // Retrieve data that was squirrelled away by Session Manager
        Bundle instanceState = SessionManager.getInstance().getInstanceStateBundle(this);
        if (instanceState != null) {
            selectedGroupId = instanceState.getLong(KEY_SELECTED_GROUP_ID);
        }
        // A nonzero sub group argument wins over the id saved on a language change, because it is
        // applied last.
        if (getArguments().getLong("EXTRA_SUB_GROUP_ID") != 0L){
            selectedGroupId =  getArguments().getLong("EXTRA_SUB_GROUP_ID");
        }
        thematicGroupItem = UtilityCommon.getThematicAccordingToLanguage(getActivity().getIntent().getExtras().getLong("EXTRA_THEMATIC_GROUP_ID"));
        showLoadingContainer();
        requestThematicGroupDetails(thematicGroupItem);
    }

    void requestGroupContent(@NonNull final ModelGroup group) {
        isLoadingFirstPage = false;
        // A request for the same group after a page has loaded continues with the next page; a new
        // group or a cleared pageInfo starts over at page 1.
        if (pageInfo == null || (this.group != null && !this.group.equals(group))) {
            isLoadingFirstPage = true;
            // Start again from the first page when there is no page info or the group changed
            clearPageInfo();
        }
        this.group = group;
        // repopulate the list if it is a first page request, else we continue to populate the next page
        final int pageToRequest;
        if (isLoadingFirstPage) {
            pageToRequest = 1;
        } else {
            // Safe here only because the first page branch above covers pageInfo being null.
            pageToRequest = pageInfo.getNext();
        }
        // Tags come from the clock in milliseconds, so two calls in the same millisecond get the
        // same tag and the second one is skipped; this stops duplicate load more triggers.
        final String newRequestTag = "" + UtilityCommon.currentTimeMillis();
        if (!requestTag.equals(newRequestTag)) {
            requestTag = newRequestTag;
            // Read before the call, so it reflects the last page received, not the page being
            // asked for now.
            boolean isNextAvailable = (pageInfo != null && pageInfo.isNextAvailable());
            if (!isLoadingFirstPage) {
                // No more pages: return quietly, leaving requestTag set to the new value.
                if (!isNextAvailable) {
                    return;
                } else {
                    showLoadMoreLoading(); // Only show loading for load more
                }
            }
            int filterId = 0;
            List<ModelGroup.Filter> filters = group.getFilters();
            if (filters != null && filters.size() > 0) {
                // Only the first filter is sent; with no filters the id stays 0.
                filterId = filters.get(0).getId();
            }
            VODRestClientManager.getInstance().getGroupContents(group.getGroupId(), pageToRequest, filterId, new VODRestCallback<GroupDetailResponse>() {

                @Override
                public void onSuccess(@NonNull GroupDetailResponse groupItemResponse) {
                    // Only the answer of the latest request is applied: a replaced request's page is dropped.
                    if (getView() != null && newRequestTag.equals(requestTag)) {
                        pageInfo = groupItemResponse.getGroup().getContents().getPage();
                        List<ModelContent> contentList = groupItemResponse.getGroup().getContents().getMovieList();
                        // The subclass gets the page number reported by the server, so it can tell
                        // a first page (replace) from later pages (append).
                        populateContentList(contentList, pageInfo.getCurrent());
                        hideLoadMoreLoading(); // View may already be "loading", but just in case invoke hide loading as well
                    }
                }

                @Override
                public void onFail(@NonNull ModelError error) {
                    if (getView() != null && newRequestTag.equals(requestTag)) {
                        // Cleared so a retry or the next scroll can send a request again.
                        requestTag = "";
                        hideLoadingContainer();
                        // Reads the field at failure time, so a later request for another group
                        // can change which branch runs.
                        if (isLoadingFirstPage) {
                            // Set type before retrieving the formatted error message
                            activityBase.displayPopupWithMessageOk(error.setType("GCT").getFormattedErrorMsg());
                            VODEvent.trackAppError(error);
                            showRetryContainer(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    hideRetryContainer();
                                    showLoadingContainer();
                                    requestGroupContent(group);
                                }
                            });
                        } else {
                            hideLoadMoreLoading();
                            // A null list with page -1 tells the subclass the load more failed,
                            // not that the list is empty.
                            populateContentList(null, -1); // show error on load more
                        }
                    }
                }
            });
        }
    }

    /**
     * Clear pageInfo
     */
    protected void clearPageInfo() {
        pageInfo = null;
    }


    void requestThematicGroupDetails(final ModelThematicGroup thematicGroup) {
        VODRestClientManager.getInstance().getThematicGroupDetail(thematicGroup.getMenuId(), new VODRestCallback<ThematicGroupDetailResponse>() {

            @Override
            public void onSuccess(@NonNull ThematicGroupDetailResponse menuDetailResponse) {
                if (getView() != null) {
                    // The saved or argument group id is handed on so the subclass can keep that
                    // subgroup selected after a reload.
                    populateSubgroups(menuDetailResponse, selectedGroupId);
                    // Only the load more bar is hidden here; hiding the full loading container is
                    // up to the subclass.
                    hideLoadMoreLoading(); // View may already be "loading", but just in case invoke hide loading as well
                }
            }

            @Override
            public void onFail(@NonNull ModelError error) {
                if (getView() != null) {
                    hideLoadingContainer();
                    // set type before retrieving the formatted error message
                    final String formattedErrorMessage = error.setType("TIM").getFormattedErrorMsg();
                    VODEvent.trackAppError(error);
                    showRetry(formattedErrorMessage, thematicGroup);
                }
            }
        });
    }

    private void showRetry(final String formattedErrorMessage, final ModelThematicGroup thematicGroup) {
        activityBase.displayPopupWithMessageOk(formattedErrorMessage);
        showRetryContainer(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideRetryContainer();
                showLoadingContainer();
                requestThematicGroupDetails(thematicGroup);
            }
        });
    }

    /**
     * Shows the load more view at the bottom of the recyclerview.
     */
    private void showLoadMoreLoading() {
        View view = getView();
        if (view != null) {
            // Calls getView() again instead of using the checked local; both give the same view on
            // the main thread.
            getView().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the load more view from the bottom of the recyclerview.
     */
    private void hideLoadMoreLoading() {
        View view = getView();
        if (view != null) {
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    protected abstract void populateContentList(@Nullable List<ModelContent> groupItem, int pageOfGroupItem);

    /**
     * List down all subgroups
     * @param modelThematicGroups : All subgroups which will be displayed
     * @param selectedGroupId : Id of the subgroup to keep selected
     */
    protected abstract void populateSubgroups(@NonNull ThematicGroupDetailResponse modelThematicGroups, long selectedGroupId);

    /**
     * Keeps track of the selected group so that it is kept across a language change
     * @param group : current VOD group
     */
    protected void setSelectedGroup(ModelGroup group) {
        if (group != null) {
            this.selectedGroupId = group.getGroupId();
        } else {
            // -1 rather than 0, so the argument check in performOnActivityCreatedTask does not
            // mistake it for a missing id.
            selectedGroupId = -1L; // Remove select group id
        }
    }

    /**
     * Gets the current selected group from the list of subgroups
     * @param groups : subgroups of the current main group
     * @return Selected subgroup from the subgroup list
     */
    @Nullable
    protected ModelGroup getSelectedGroup(List<ModelGroup> groups) {
        // Null or empty lists, and lists with no matching id, all give null.
        if (groups != null && groups.size() > 0) {
            for (ModelGroup modelGroup : groups) {
                if (modelGroup.getGroupId() == selectedGroupId) {
                    return modelGroup;
                }
            }
        }
        return null;
    }

    /**
     * The selected id is kept in SessionManager so performOnActivityCreatedTask can restore it
     * after the screen is rebuilt for the new language.
     */
    @Override
    public void onLanguageChange() {
        // Squirrel away extra state.
        Bundle instanceStateBundle = new Bundle();
        instanceStateBundle.putLong(KEY_SELECTED_GROUP_ID, selectedGroupId);
        SessionManager.getInstance().setInstanceStateBundle(this, instanceStateBundle);
    }

    @Override
    protected void registerOtto() {
        // Registers this class with the bus before the base class does its own registration;
        // unregisterOtto does the same in matching order.
        OttoBusManager.getInstance().register(this);
        super.registerOtto();
    }

    @Override
    protected void unregisterOtto() {
        OttoBusManager.getInstance().unregister(this);
        super.unregisterOtto();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenThematicGroups();
    }
}
