/*
 * Checks the phone channel detail screen reached from the schedule. openChannelDetail waits for
 * the three channel rows, clicks one and builds ActivityDetail from the intent that click
 * recorded. The first test reads the channel's programs and narrows them with the time spinner.
 * The second shows the screen finishing when the session holds no channel detail model.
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
import com.obteria.kplus.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentBroadcastScheduleChannelDetailTest {

    /** Opens the channel detail of a row of the phone schedule. */
    static ActivityDetail openChannelDetail(int row) throws Exception {
        ActivityMenu menu = ScheduleScreens.startMenu().get();
        RecyclerView rows = menu.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        // 3 is the number of channel rows; clicking before the adapter is filled would reach for a
        // row that isn't there.
        StandInBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        ScheduleScreens.row(rows, row).performClick();
        Intent detail = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityDetail.class, detail).setup().get();
    }

    @Test
    public void channelRowOpensThatChannelsProgramsAndChoosingATimeReloadsThem() throws Exception {
        ActivityDetail detail = openChannelDetail(1);
        RecyclerView programs = detail.findViewById(R.id.fragment_broadcast_schedule_channel_detail_recycler_view);
        // Channel 1 has 48 half-hour slots over the day, so row 1 starts at 00:30.
        StandInBackend.waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() == 48);
        assertEquals("Cartoon Hour", text(ScheduleScreens.row(programs, 0), R.id.list_row_broadcast_schedule_program_text_view_title));
        assertEquals("00:30", text(ScheduleScreens.row(programs, 1), R.id.list_row_broadcast_schedule_program_text_view_start_time));
        assertEquals("Family Series", text(ScheduleScreens.row(programs, 1), R.id.list_row_broadcast_schedule_program_text_view_title));

        ScheduleScreens.choose((Spinner) detail.findViewById(R.id.fragment_broadcast_schedule_channel_detail_spinner_time), 3);
        // Time choice 3 leaves 8 half-hour programs starting at 19:00, that is the slots from
        // 19:00 through 22:30.
        StandInBackend.waitFor(() -> programs.getAdapter().getItemCount() == 8);
        assertEquals("19:00", text(ScheduleScreens.row(programs, 0), R.id.list_row_broadcast_schedule_program_text_view_start_time));
        assertEquals(3, SessionManager.getInstance().getModelBroadcastScheduleChannelDetail().getTimeSelectedIndex());
    }

    @Test
    public void withoutAChosenChannelTheScreenCloses() throws Exception {
        ScheduleScreens.startSplash();
        // The model is cleared after startSplash, so nothing set during start-up refills it, and
        // the launch flag then has no channel to show.
        SessionManager.getInstance().setModelBroadcastScheduleChannelDetail(null);
        Intent intent = new Intent().putExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_CHANNEL_DETAIL, true);
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        // With no channel model, the screen finishes during setup instead of showing an empty
        // list.
        assertTrue(detail.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
