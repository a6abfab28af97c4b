/*
 * Builds the intents that open the mobile detail screen and, on first creation, picks the fragment
 * for the content container from the extras they carry. A thematic group id selects the content
 * list, opened on the sub group when one is given; any other intent, including one from
 * getIntentForContentDetail, shows the collection list. The optional from_source string is passed
 * on to the content list.
 */
package com.obteria.kplus.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obteria.kplus.R;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.vod.FragmentCollectionListMobile;
import com.obteria.kplus.fragment.vod.FragmentContentListMobile;

/**
 * Mobile VOD detail: the contents of a thematic group (optionally opened on a sub group), or the
 * items of a collection or series.
 */
public class ActivityDetailVODMobile extends ActivityBaseVODMobile {

    /**
     * Group, sub group and content ids are stored as longs; from_source is a string.
     */
    public static final String EXTRA_THEMATIC_GROUP_ID = "EXTRA_THEMATIC_GROUP_ID";
    public static final String EXTRA_SUB_GROUP_ID = "EXTRA_SUB_GROUP_ID";
    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_FROM_SOURCE = "from_source";

    public static Intent getIntentForContentDetail(Context context, long contentId) {
        Intent intent = new Intent(context, ActivityDetailVODMobile.class);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        return intent;
    }

    public static Intent getIntentForMenuGroup(Context context, long thematicGroupId) {
        Intent intent = new Intent(context, ActivityDetailVODMobile.class);
        intent.putExtra(EXTRA_THEMATIC_GROUP_ID, thematicGroupId);
        return intent;
    }

    public static Intent getIntentForMenuGroupAndSubGroup(Context context, long thematicGroupId, long subGroupId) {
        Intent intent = getIntentForMenuGroup(context, thematicGroupId);
        intent.putExtra(EXTRA_SUB_GROUP_ID, subGroupId);
        return intent;
    }

    @Override
    protected void performOnCreateTask() {
        super.performOnCreateTask();
        // After a recreate (rotation or language change) the fragment manager has already restored
        // the fragment, and adding another would stack two in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_vod_detail_container) != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // A missing source becomes an empty string.
        String fromSource = extras.getString(EXTRA_FROM_SOURCE, "");
        FragmentBase fragment;
        // For example, getIntentForMenuGroupAndSubGroup(ctx, 5, 12) carries both ids, so the
        // content list is built with 12, while getIntentForMenuGroup(ctx, 5) builds it with the
        // source alone; the group id itself is not passed to the fragment here.
        if (extras.containsKey(EXTRA_THEMATIC_GROUP_ID)) {
            fragment = extras.containsKey(EXTRA_SUB_GROUP_ID)
                    ? FragmentContentListMobile.newInstance(extras.getLong(EXTRA_SUB_GROUP_ID), fromSource)
                    : FragmentContentListMobile.newInstance(fromSource);
        } else {
            fragment = FragmentCollectionListMobile.newInstance();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.activity_vod_detail_container, fragment).commit();
    }

    public void hideToolbarContentDivider() {
        toolbarDivider.setVisibility(View.GONE);
    }
}
