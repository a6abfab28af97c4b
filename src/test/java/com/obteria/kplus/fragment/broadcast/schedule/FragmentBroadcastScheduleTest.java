/*
 * Drives the tablet broadcast schedule through the tablet search screen and checks its per-channel
 * columns, the day spinner and opening a program. openScheduleOfSearchedChannels is the shared
 * entry point: it starts the app, searches "k+" and waits until the schedule grid holds three
 * channel columns. program, title and dateTime then read one cell by column and position. The test
 * reads day 0, picks day 1 and waits for the grid's adapter to be replaced before reading again.
 * It then clicks a cell and inspects the intent that click started.
 */
package com.obteria.kplus.fragment.broadcast.schedule;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.ScheduleScreens;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.vod.ActivitySearchTablet;
import com.obteria.kplus.activity.tablet.ActivityProgramDetail;
import com.obteria.kplus.session.SessionManager;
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
 * The xlarge-land qualifier makes every test in this class use the tablet landscape resources,
 * where the schedule is a grid of channel columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FragmentBroadcastScheduleTest {

    /**
     * Opens the tablet schedule as the tablet search's channel tab shows it (all channels match
     * "k+"), once it has loaded the guide itself.
     */
    public static ActivitySearchTablet openScheduleOfSearchedChannels() throws Exception {
        ScheduleScreens.startSplash();
        PicassoManager.getPicasso();
        ActivitySearchTablet search = Robolectric.buildActivity(ActivitySearchTablet.class, new Intent()).setup().get();
        ScheduleScreens.search(search, "k+");
        // Each check guards the next: findViewById can return null before the schedule is shown,
        // and the adapter can still be unset. The count of 3 is one column per channel matching
        // "k+".
        StandInBackend.waitFor(() -> {
            RecyclerView columns = search.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
            return columns != null && columns.getAdapter() != null && columns.getAdapter().getItemCount() == 3;
        });
        return search;
    }

    @Test
    public void tabletScheduleShowsAColumnEachAndChoosingADayReloadsAndAProgramOpensItsDetail() throws Exception {
        ActivitySearchTablet menu = openScheduleOfSearchedChannels();
        RecyclerView columns = menu.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        assertEquals("00:00 - 01:00", dateTime(program(columns, 0, 0)));
        assertEquals("Morning News", title(program(columns, 0, 0)));
        assertEquals("00:30 - 01:00", dateTime(program(columns, 1, 1)));
        assertEquals("Family Series", title(program(columns, 1, 1)));

        // The current adapter is kept so the wait below can tell when the day change has swapped
        // in a new one; reading cells before that would still see day 0.
        RecyclerView.Adapter<?> today = columns.getAdapter();
        ScheduleScreens.choose((Spinner) menu.findViewById(R.id.fragment_broadcast_schedule_spinner_day), 1);
        StandInBackend.waitFor(() -> columns.getAdapter() != today);
        // The choice is recorded as index 1 in the session's schedule model, not only in the
        // spinner.
        assertEquals(1, SessionManager.getInstance().getModelBroadcastSchedule().getDaySelectedIndex());
        assertEquals("Thriller Night", title(program(columns, 2, 0)));

        // Column 2 is channel 103 and position 1 is its second program, so the started intent must
        // carry strings naming that channel id and the title "Horror Classics".
        program(columns, 2, 1).performClick();
        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityProgramDetail.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra(ActivityProgramDetail.BUNDLE_KEY_CHANNEL).contains("\"ChannelId\":\"103\""));
        assertTrue(detail.getStringExtra(ActivityProgramDetail.BUNDLE_KEY_PROGRAM).contains("Horror Classics"));
    }

    /** The cell of a program in a channel's column. */
    public static View program(RecyclerView columns, int column, int position) {
        // The lookup goes through two levels of RecyclerView: the outer row at column holds its
        // own program list, and position indexes into that inner list.
        RecyclerView programs = ScheduleScreens.row(columns, column).findViewById(R.id.list_row_broadcast_schedule_recycler_view_program_guide);
        return ScheduleScreens.row(programs, position);
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.list_row_broadcast_schedule_program_text_view_title)).getText().toString();
    }

    private static String dateTime(View cell) {
        return ((TextView) cell.findViewById(R.id.list_row_broadcast_schedule_program_text_view_date_time)).getText().toString();
    }
}
