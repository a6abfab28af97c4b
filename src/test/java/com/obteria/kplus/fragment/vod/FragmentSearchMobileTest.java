package com.obteria.kplus.fragment.vod;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.ScheduleScreens;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.vod.ActivitySearchMobile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentSearchMobileTest {

    private ActivitySearchMobile search;

    @After
    public void tearDown() throws Exception {
        StandInBackend.start();
    }

    /** Opens the search from the menu's search icon, once the menu's schedule is shown. */
    private void openSearch() throws Exception {
        ActivityMenu menu = ScheduleScreens.startMenu().get();
        RecyclerView rows = menu.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        StandInBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        ScheduleScreens.row(rows, 0);
        menu.findViewById(R.id.search_view_image_view).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivitySearchMobile.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(ActivitySearchMobile.class, intent).setup().get();
    }

    private Spinner tabs() {
        return search.findViewById(R.id.spinner);
    }

    @Test
    public void searchFillsTheVodBroadcastAndChannelTabsAndShowsTheFirstWithResults() throws Exception {
        openSearch();
        ScheduleScreens.search(search, "night");
        StandInBackend.waitFor(() -> tabs().getAdapter().getItem(2).toString().endsWith("(0)"));
        RecyclerView vod = search.findViewById(R.id.fragment_search_recycler_view_vod);
        assertEquals(0, tabs().getSelectedItemPosition());
        assertEquals(1, vod.getAdapter().getItemCount());
        assertEquals("Night Raid", ((TextView) ScheduleScreens.row(vod, 0).findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_search_recycler_view_vod_container).getVisibility());
        assertTrue(tabs().getAdapter().getItem(1).toString().endsWith("(6)"));

        // A next page of "night" still on its way when "k+" is searched is not shown under it.
        ((FragmentBaseSearch) search.getSupportFragmentManager().getFragments().get(0)).searchVODContentLoadMore();
        ScheduleScreens.search(search, "k+");
        StandInBackend.waitFor(() -> tabs().getSelectedItemPosition() == 2);
        assertEquals(0, vod.getAdapter().getItemCount());
        assertTrue(tabs().getAdapter().getItem(2).toString().endsWith("(3)"));
        RecyclerView channels = search.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        StandInBackend.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, search.findViewById(R.id.empty_message_text_view).getVisibility());
    }

    @Test
    public void broadcastResultOpensTheProgramDetailFetchedByItsIds() throws Exception {
        openSearch();
        ScheduleScreens.search(search, "movie");
        StandInBackend.waitFor(() -> tabs().getSelectedItemPosition() == 1);
        RecyclerView broadcast = search.findViewById(R.id.fragment_search_recycler_view_broadcast);
        assertEquals(8, broadcast.getAdapter().getItemCount());
        View first = ScheduleScreens.row(broadcast, 0);
        String title = ((TextView) first.findViewById(R.id.title_text_view)).getText().toString();
        assertTrue(title.equals("Movie Matinee") || title.equals("Late Movie"));

        first.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("BUNDLE_KEY_CHANNEL_ID"));
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        TextView programTitle = detail.findViewById(R.id.program_title);
        StandInBackend.waitFor(() -> programTitle.length() > 0);
        assertEquals(title, programTitle.getText().toString());
        assertEquals(((TextView) first.findViewById(R.id.sub_title_text_view)).getText().toString(),
                ((TextView) detail.findViewById(R.id.program_sub_title)).getText().toString());
    }

    @Test
    public void blankSearchTextSendsNoSearch() throws Exception {
        openSearch();
        ScheduleScreens.search(search, "   ");
        assertEquals(View.GONE, search.findViewById(R.id.spinner).getVisibility());
        assertEquals(View.GONE, ((View) tabs().getParent()).findViewById(R.id.loading_container).getVisibility());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.fragment_search_recycler_view_vod)).getAdapter().getItemCount());
    }

    @Test
    public void searchWithTheServerDownShowsTheErrorAndRetrySearchesAgain() throws Exception {
        openSearch();
        StandInBackend.stop();
        ScheduleScreens.search(search, "night");
        View retry = ((View) tabs().getParent()).findViewById(R.id.retry_container);
        StandInBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(search.isPopupVisible());

        StandInBackend.start();
        retry.findViewById(R.id.retry_button).performClick();
        StandInBackend.waitFor(() -> tabs().getAdapter().getItem(2).toString().endsWith("(0)"));
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.fragment_search_recycler_view_vod)).getAdapter().getItemCount());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
