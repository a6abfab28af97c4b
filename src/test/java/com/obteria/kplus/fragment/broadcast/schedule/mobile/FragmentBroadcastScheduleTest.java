/*
 * Exercises the phone broadcast schedule in the menu: one row per channel showing the first
 * programs of the chosen time window, and a time spinner that reloads the rows. A row click opens
 * the channel detail, and a reload that fails after a day change is recovered by retry. A reload
 * is detected by the rows' adapter being replaced, so each test keeps the old adapter before
 * acting.
 */
package com.obteria.kplus.fragment.broadcast.schedule.mobile;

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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentBroadcastScheduleTest {

    /**
     * StandInBackend is restarted after every test, so a test that stopped it and failed midway
     * doesn't leave later tests without a server.
     */
    @After
    public void tearDown() throws Exception {
        StandInBackend.start();
    }

    @Test
    public void phoneScheduleShowsAChannelRowEachAndChoosingATimeReloadsTheGuide() throws Exception {
        ActivityMenu menu = ScheduleScreens.startMenu().get();
        RecyclerView rows = menu.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        // Besides three rows, the wait needs the first title filled in, because the assertions
        // below read row text right away.
        StandInBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3
                && ((TextView) ScheduleScreens.row(rows, 0).findViewById(R.id.list_row_broadcast_schedule_program_text_view_title_one)).length() > 0);

        View firstRow = ScheduleScreens.row(rows, 0);
        // Each row shows two consecutive slots; for K+1 they start at 00:00 and 01:00.
        assertEquals("00:00", text(firstRow, R.id.list_row_broadcast_schedule_program_text_view_start_time_one));
        assertEquals("Morning News", text(firstRow, R.id.list_row_broadcast_schedule_program_text_view_title_one));
        assertEquals("01:00", text(firstRow, R.id.list_row_broadcast_schedule_program_text_view_start_time_two));
        assertEquals("Cartoon Hour", text(ScheduleScreens.row(rows, 1), R.id.list_row_broadcast_schedule_program_text_view_title_one));

        RecyclerView.Adapter<?> before = rows.getAdapter();
        ScheduleScreens.choose((Spinner) menu.findViewById(R.id.fragment_broadcast_schedule_spinner_time), 3);
        StandInBackend.waitFor(() -> rows.getAdapter() != before);
        // Time choice 3 makes the first slot 19:00, which in K+1's six-hour cycle is "Premier
        // League Live" (19 % 6 = 1).
        assertEquals("19:00", text(ScheduleScreens.row(rows, 0), R.id.list_row_broadcast_schedule_program_text_view_start_time_one));
        assertEquals("Premier League Live", text(ScheduleScreens.row(rows, 0), R.id.list_row_broadcast_schedule_program_text_view_title_one));

        ScheduleScreens.row(rows, 2).performClick();
        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_CHANNEL_DETAIL, false));
    }

    @Test
    public void guideFailureOnAChoiceShowsTheErrorAndRetryLoadsTheSchedule() throws Exception {
        ActivityMenu menu = ScheduleScreens.startMenu().get();
        RecyclerView rows = menu.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        StandInBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // The view is looked up from the list's parent so it is the schedule's own retry view, not
        // another one elsewhere in the menu.
        View retry = ((View) rows.getParent()).findViewById(R.id.retry_container);

        // With StandInBackend stopped, the reload for day 2 fails and shows the retry view plus a
        // popup.
        StandInBackend.stop();
        ScheduleScreens.choose((Spinner) menu.findViewById(R.id.fragment_broadcast_schedule_spinner_day), 2);
        StandInBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(menu.isPopupVisible());

        StandInBackend.start();
        RecyclerView.Adapter<?> before = rows.getAdapter();
        retry.findViewById(R.id.retry_button).performClick();
        // Once the backend is started again, retry must bring a new adapter with all three rows
        // and hide the retry view.
        StandInBackend.waitFor(() -> rows.getAdapter() != before && rows.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, retry.getVisibility());
        // Day 2 stays chosen through the failure, so retry reloads that day rather than the first.
        assertEquals(2, com.obteria.kplus.session.SessionManager.getInstance().getModelBroadcastSchedule().getDaySelectedIndex());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
