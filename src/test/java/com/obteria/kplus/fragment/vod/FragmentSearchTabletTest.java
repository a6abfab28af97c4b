/*
 * Checks that on an extra-large landscape screen the tablet search shows broadcast results with
 * its type list and that a result opens the tablet programme detail screen. The app is started
 * through the splash and the search activity is built directly, then the same ScheduleScreens and
 * StandInBackend helpers type the query and wait for the asynchronous answers. The tablet flow
 * starts ActivityProgramDetail, not the phone's ActivityDetail.
 */
package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.ScheduleScreens;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.tablet.ActivityProgramDetail;
import com.obteria.kplus.activity.vod.ActivitySearchTablet;
import com.obteria.kplus.utility.PicassoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The xlarge-land qualifier makes Robolectric load the tablet resources that ActivitySearchTablet
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FragmentSearchTabletTest {

    @Test
    public void tabletSearchShowsTheBroadcastTabAndAResultOpensTheTabletProgramDetail() throws Exception {
        // The app is brought up through its splash first, so the search runs with the session
        // state the app normally has.
        ScheduleScreens.startSplash();
        // The menu's screens have shown images (the app's Picasso) before its search icon is used.
        PicassoManager.getPicasso();
        // The activity is built from an empty intent, so search works without extras from the
        // menu.
        ActivitySearchTablet search = Robolectric.buildActivity(ActivitySearchTablet.class, new Intent()).setup().get();
        ScheduleScreens.search(search, "cartoon");
        RecyclerView broadcast = search.findViewById(R.id.fragment_search_recycler_view_broadcast);
        // The broadcast list becomes visible only once results have arrived, so this is the wait
        // for the search.
        StandInBackend.waitFor(() -> broadcast.getVisibility() == View.VISIBLE);
        RecyclerView types = search.findViewById(R.id.recycler_view_types);
        // The tablet uses a list of result types instead of the phone's spinner, and here it holds
        // three entries.
        assertEquals(3, types.getAdapter().getItemCount());
        assertEquals(12, broadcast.getAdapter().getItemCount());

        ScheduleScreens.row(broadcast, 0).performClick();
        // On tablet a broadcast result starts ActivityProgramDetail instead of the phone's
        // ActivityDetail.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityProgramDetail.class.getName(), intent.getComponent().getClassName());
        ActivityProgramDetail detail = Robolectric.buildActivity(ActivityProgramDetail.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.program_title);
        // The detail screen loads the programme asynchronously, and an empty title means the
        // answer has not arrived yet.
        StandInBackend.waitFor(() -> title.length() > 0);
        assertEquals("Cartoon Hour", title.getText().toString());
        // Only the prefix of the programme id is checked, so the part after "102_" may vary.
        assertTrue(intent.getStringExtra(ActivityProgramDetail.BUNDLE_KEY_PROGRAM_ID).startsWith("102_"));
    }
}
