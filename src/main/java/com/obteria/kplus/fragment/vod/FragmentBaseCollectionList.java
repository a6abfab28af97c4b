/*
 * Base screen that shows the items of one collection in a grid. Once the activity is created, it
 * reads the content id from the launching intent, shows the loading view and asks the VOD client
 * for the collection detail. On success, the collection goes to the subclass through
 * populateCollectionList, which fills recyclerView using the grid layout set up in
 * initializeViews. On failure, an error popup and a retry view appear, and retry repeats the same
 * request.
 */
package com.obteria.kplus.fragment.vod;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.adapter.vod.AdapterContent;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.CollectionItemResponse;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.utility.UtilityCommon;

public abstract class FragmentBaseCollectionList extends FragmentBase {

    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected AdapterContent adapter;

    @Override
    protected int getLayoutId() { return R.layout.fragment_collection_list; }

    @Override
    protected void initializeViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_collection_list_recycler_view);
        // The span count comes from UtilityCommon.getGridSpanSize rather than being fixed here.
        layoutManager = new GridLayoutManager(getContext(), UtilityCommon.getGridSpanSize());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void setListeners() { }

    @Override
    protected void performOnActivityCreatedTask() {
        // Bundle.getLong returns 0 when the key is absent, so a missing id leads to a request for
        // content id 0.
        final long contentId = getActivity().getIntent().getExtras().getLong("EXTRA_CONTENT_ID");
        showLoadingContainer();
        requestCollectionItems(contentId);
    }

    private void requestCollectionItems(final long contentId) {
        VODRestClientManager.getInstance().getCollectionDetail(contentId, new VODRestCallback<CollectionItemResponse>() {

            @Override
            public void onSuccess(@NonNull CollectionItemResponse collectionItemResponse) {
                // The answer can arrive after the fragment's view is gone; a null view means the
                // UI is left untouched.
                if (getView() != null) {
                    hideLoadingContainer();
                    populateCollectionList(collectionItemResponse.getModelCollection());
                }
            }

            @Override
            public void onFail(@NonNull final ModelError error) {
                if (getView() != null) {
                    // set type before retrieving the formatted error message
                    activityBase.displayPopupWithMessageOk(error.setType("CDL").getFormattedErrorMsg());
                    VODEvent.trackAppError(error);
                    hideLoadingContainer();
                    showRetryContainer(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideRetryContainer();
                            showLoadingContainer();
                            // The retry reuses the contentId captured by the first call, and each
                            // new failure installs a fresh retry listener.
                            requestCollectionItems(contentId);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreenCollection();
    }

    /**
     * Called only on success, after the loading view has been hidden.
     */
    protected abstract void populateCollectionList(ModelContent collectionItem);
}
