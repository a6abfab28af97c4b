/*
 * Shows one collection's items in a vertical list on phones. After the base setup it adds a
 * divider and spacing decorations. When a collection arrives, it sets the detail activity's header
 * to the collection title, sends a series-or-season analytics event and binds the collection's
 * items to an adapter. Tapping an item opens the player if the item is playable and otherwise
 * opens a detail screen for it, then records the selection with Google Analytics.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import androidx.recyclerview.widget.DividerItemDecoration;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.activity.vod.ActivityDetailVODMobile;
import com.obteria.kplus.activity.vod.ActivityPlayerMobile;
import com.obteria.kplus.adapter.vod.AdapterContent;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.analytics.VODEvent;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.interfaces.IOnClickItem;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.utility.SpacesItemDecoration;
import com.obteria.kplus.utility.UtilityCommon;

public class FragmentCollectionListMobile extends FragmentBaseCollectionList {

    public static FragmentBase newInstance() {
        return new FragmentCollectionListMobile();
    }

    @Override
    protected void initializeViews(View view) {
        // Each call adds another divider and another spacing decoration, because addItemDecoration
        // accumulates, so this setup should run once per view.
        super.initializeViews(view);

        int spacingSmall = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_tiny);
        int spacingNormal = (int) UtilityCommon.getDimensionValue(R.dimen.default_padding_medium);

        // for item divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider drawable so the line between rows uses the app's own
        // vertical divider.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // for spacing
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingSmall, spacingSmall, spacingNormal, spacingNormal));
    }

    @Override
    protected void populateCollectionList(ModelContent modelCollection) {
        String title = modelCollection.getTitle();
        ((ActivityDetailVODMobile) getActivity()).setHeaderTitle(title);
        VODEvent.sendSeriesOrSeasonEvent(modelCollection);

        final AdapterContent adapter = new AdapterContent(new IOnClickItem() {
            @Override
            public void onClickItem(int position, Object modelContent) {
                ModelContent modelContent1 = (ModelContent) modelContent;
                Intent intent;
                // Playable items go straight to the player, with the VOD string as the source
                // label; anything else opens a new detail screen keyed only by the item's content
                // id.
                if (modelContent1.isPlayable()) {
                    intent = ActivityPlayerMobile.getIntentForPlayer(getActivity(), modelContent1, getString(R.string.vod));
                } else {
                    intent = ActivityDetailVODMobile.getIntentForContentDetail(getActivity(), modelContent1.getContentId());
                }
                startActivity(intent);

                // Tracking runs after startActivity and uses the item's default title, not the
                // displayed one.
                GoogleAnalyticsManager.trackContentSelection(modelContent1.getDefaultTitle());
            }
        }, modelCollection.getCollection(), R.layout.list_row_content_mobile);
        recyclerView.setAdapter(adapter);
    }
}
