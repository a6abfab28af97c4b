/*
 * Builds the intents for the tablet detail screen and, on first creation, picks the fragment for
 * the main content area from their extras. Unlike the mobile screen, a content id wins: an intent
 * from getIntentForContentDetail shows the collection list even when it also carries a thematic
 * group id. Otherwise the content list is shown, opened on the sub group when one is given, with
 * the optional from_source string passed along.
 */
package com.obteria.kplus.activity.vod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obteria.kplus.R;
import com.obteria.kplus.fragment.FragmentBase;
import com.obteria.kplus.fragment.vod.FragmentCollectionListTablet;
import com.obteria.kplus.fragment.vod.FragmentContentListTablet;

/**
 * Tablet VOD detail: the contents of a thematic group (optionally opened on a sub group), or the
 * items of a collection or series (with the content it was opened from and its menu).
 */
public class ActivityDetailVODTablet extends ActivityBaseVODTablet {

    public static final String EXTRA_THEMATIC_GROUP_ID = "EXTRA_THEMATIC_GROUP_ID";
    public static final String EXTRA_SUB_GROUP_ID = "EXTRA_SUB_GROUP_ID";
    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_PARENT_CONTENT_ID = "EXTRA_PARENT_CONTENT_ID";
    public static final String EXTRA_FROM_SOURCE = "from_source";

    public static Intent getIntentForContentDetail(Context context, long parentContentId, long contentId, long menuId) {
        Intent intent = new Intent(context, ActivityDetailVODTablet.class);
        intent.putExtra(EXTRA_PARENT_CONTENT_ID, parentContentId);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        // -1 means no menu, so getIntentForContentDetail(ctx, 10, 11, -1) carries only the parent
        // and content ids; any other value is stored as the thematic group id.
        if (menuId != -1L) {
            intent.putExtra(EXTRA_THEMATIC_GROUP_ID, menuId);
        }
        return intent;
    }

    public static Intent getIntentForMenuGroup(Context context, long thematicGroupId) {
        Intent intent = new Intent(context, ActivityDetailVODTablet.class);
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
        // Skipped when the fragment was restored after a recreate, to avoid adding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_vod_tablet_main_content) != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        String fromSource = extras.getString(EXTRA_FROM_SOURCE, "");
        FragmentBase fragment;
        // The content id is checked first, so a thematic group id added by
        // getIntentForContentDetail does not switch this screen to the content list.
        if (extras.containsKey(EXTRA_CONTENT_ID)) {
            fragment = FragmentCollectionListTablet.newInstance();
        } else {
            fragment = extras.containsKey(EXTRA_SUB_GROUP_ID)
                    ? FragmentContentListTablet.newInstance(extras.getLong(EXTRA_SUB_GROUP_ID), fromSource)
                    : FragmentContentListTablet.newInstance(fromSource);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.activity_vod_tablet_main_content, fragment).commit();
    }
}
