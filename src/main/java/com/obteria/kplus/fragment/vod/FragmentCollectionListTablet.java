/*
 * Shows a collection's items on tablets in a grid whose span count is recomputed on rotation. It
 * reads an optional thematic group id from the host activity's intent and fills the list from a
 * collection, setting the header title and sending a series-or-season event. Tapping a playable
 * item opens the tablet player in collection mode with the collection title and id. Any other item
 * opens a detail screen that carries the collection id, the item id and the thematic group id.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.vod.ActivityDetailVODTablet;
import com.obteria.kplus.activity.vod.ActivityPlayerTablet;
import com.obteria.kplus.adapter.vod.AdapterContent;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.utility.SpacesItemDecoration;
import com.obteria.kplus.utility.UtilityCommon;

public class FragmentCollectionListTablet extends FragmentBaseCollectionList {
    private MoengageAnalyticsManager moengageAnalyticsManager;
    /**
     * Thematic group id from the launching intent; it stays 0 when the extra is absent and is
     * forwarded to detail screens as it is.
     */
    private long menuId;

    public static FragmentBase newInstance() {
        return new FragmentCollectionListTablet();
    }

    @Override
    protected void initializeViews(View view) {
        super.initializeViews(view);

        // for spacing
        int spacingPixel = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_large);
        // With a large padding of, say, 16 px, this passes 32, 0, 16 and 16 to the decoration;
        // each call adds one more decoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingPixel * 2, 0, spacingPixel, spacingPixel));
    }
    @Override
    protected void performOnActivityCreatedTask() {
        super.performOnActivityCreatedTask();

        Bundle bundle = getActivity().getIntent().getExtras();
        // Reads the host activity's intent, not the fragment arguments, so the id must be on the
        // intent that started the activity.
        if (bundle.containsKey("EXTRA_THEMATIC_GROUP_ID")) {
            menuId = bundle.getLong("EXTRA_THEMATIC_GROUP_ID");
            moengageAnalyticsManager = new MoengageAnalyticsManager();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can change how many columns fit, so the span count of the shared layoutManager
        // is taken again from the current configuration.
        layoutManager.setSpanCount(UtilityCommon.getGridSpanSize());
    }

    @Override
    protected void populateCollectionList(final ModelContent modelCollection) {
        // Final so the click listener below can capture it and pass it on as the player's title.
        final String title = modelCollection.getTitle();
        ((ActivityDetailVODTablet) getActivity()).setHeaderTitles(title, null);
        VODEvent.sendSeriesOrSeasonEvent(modelCollection);

        final AdapterContent adapter = new AdapterContent(new IOnClickItem() {
            @Override
            public void onClickItem(int position, Object modelContent) {
                ModelContent modelContent1 = (ModelContent) modelContent;
                Intent intent;
                if (modelContent1.isPlayable()) {
                    // The collection's content id fills both id parameters of the collection
                    // intent, while the tapped item is passed as the content to play.
                    intent = ActivityPlayerTablet.getIntentForCollection(getActivity(), modelContent1, title, modelCollection.getContentId(), modelCollection.getContentId());
                } else {
                    // Detail screens get both the parent collection id and the tapped item's id,
                    // plus menuId, which may be 0.
                    intent = ActivityDetailVODTablet.getIntentForContentDetail(getActivity(), modelCollection.getContentId(), modelContent1.getContentId(), menuId);
                }
                startActivity(intent);

                GoogleAnalyticsManager.trackContentSelection(modelContent1.getDefaultTitle());
            }
        }, modelCollection.getCollection(), R.layout.list_row_content_tablet);
        recyclerView.setAdapter(adapter);
    }
}
