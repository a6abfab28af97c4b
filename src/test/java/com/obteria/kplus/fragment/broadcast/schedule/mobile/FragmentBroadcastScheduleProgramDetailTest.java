/*
 * Covers the phone program detail screen, reached from the schedule through the channel detail to
 * a program. openProgramOnAirOnK1 walks that path, picking the row of channel 101 that matches the
 * current UTC hour, and builds ActivityDetail from the recorded intent. The tests check the on-air
 * title and buttons and the Watch Now flow, which starts login for a result and, on RESULT_OK,
 * asks ActivityMenu to play the channel. They also check the logged-in Start Over flow, which
 * records a program id, and the error shown for an unknown channel. Outcomes land in
 * SessionManager, so the assertions read it after each click.
 */
package com.obteria.kplus.fragment.broadcast.schedule.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.ScheduleScreens;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentBroadcastScheduleProgramDetailTest {

    private ActivityController<ActivityMenu> menu;

    /** Opens the detail of the program on air now on K+1 (hourly slots), from the channel detail. */
    private ActivityDetail openProgramOnAirOnK1() throws Exception {
        menu = ScheduleScreens.startMenu();
        RecyclerView rows = menu.get().findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        StandInBackend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        ScheduleScreens.row(rows, 0).performClick();
        ActivityDetail channel = Robolectric.buildActivity(ActivityDetail.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        RecyclerView programs = channel.findViewById(R.id.fragment_broadcast_schedule_channel_detail_recycler_view);
        // Row 0 is K+1, which has 24 hourly slots, so a row's index equals its starting hour.
        StandInBackend.waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() == 24);
        // The hour is taken in UTC to match the slot times; at 14:xx UTC, row 14 is clicked.
        ScheduleScreens.row(programs, Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)).performClick();
        Intent intent = shadowOf(channel).getNextStartedActivity();
        // The flag is checked before building, so a click that opened some other screen fails here
        // rather than inside setup.
        assertTrue(intent.getBooleanExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL, false));
        return Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
    }

    @Test
    public void programShowsItsInfoAndWatchNowAsksForLoginThenPlaysTheChannelThroughTheMenu() throws Exception {
        ActivityDetail detail = openProgramOnAirOnK1();
        TextView title = detail.findViewById(R.id.program_title);
        String[] titles = {"Morning News", "Premier League Live", "Movie Matinee", "Sports Report", "Evening Match", "Late Movie"};
        // K+1's titles repeat every six hours, so the expected title is at index hour mod 6; at
        // 14:00 UTC, 14 % 6 = 2 gives "Movie Matinee".
        assertEquals(titles[Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) % 6], title.getText().toString());
        View watchNow = detail.findViewById(R.id.fragment_broadcast_schedule_program_detail_text_view_watch_now);
        assertEquals(View.VISIBLE, watchNow.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.program_detail_start_over_mobile).getVisibility());

        watchNow.performClick();
        // While logged out, Watch Now starts login for a result instead of playing.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());

        ScheduleScreens.logIn();
        // Logging in first and then delivering RESULT_OK resumes Watch Now: it starts ActivityMenu
        // with the play flag, stores channel 101 as last selected, leaves no start-over program
        // and finishes the detail screen.
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra(ActivityMenu.BUNDLE_KEY_PLAY_CHANNEL, false));
        assertEquals("101", SessionManager.getInstance().getLastSelectedChannelId());
        assertNull(SessionManager.getInstance().getSelectedStartOverProgramId());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void loggedInStartOverPlaysTheProgramFromItsStart() throws Exception {
        ActivityDetail detail = openProgramOnAirOnK1();
        // The user is logged in before the click, so Start Over plays directly, without the login
        // detour.
        ScheduleScreens.logIn();

        detail.findViewById(R.id.program_detail_start_over_mobile).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), play.getComponent().getClassName());
        // The id is the channel plus the program's start in seconds: millis are floored to the
        // hour, then scaled to seconds. At 7,250,000 ms that is 2 × 3600 = 7200, giving
        // "101_7200".
        long hourStart = System.currentTimeMillis() / 3600000L * 3600L;
        assertEquals("101_" + hourStart, SessionManager.getInstance().getSelectedStartOverProgramId());
        assertTrue(SessionManager.getInstance().isCurrentProgramSelectedAsStartover());
        // Unlike Watch Now, Start Over leaves the detail screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void programOfAnUnknownChannelShowsTheErrorWithRetry() throws Exception {
        ScheduleScreens.startSplash();
        // Channel "999" is not in the guide; the program id follows the same channel_start form.
        Intent intent = new Intent().putExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_BROADCAST_SCHEDULE_PROGRAM_DETAIL, true)
                .putExtra(FragmentBroadcastScheduleProgramDetail.BUNDLE_KEY_CHANNEL_ID, "999")
                .putExtra(FragmentBroadcastScheduleProgramDetail.BUNDLE_KEY_PROGRAM_ID, "999_0");
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        View retry = detail.findViewById(R.id.retry_container);
        StandInBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(detail.isPopupVisible());
        // No program was found, so the title stays empty while the retry container and the popup
        // report the failure.
        assertEquals("", ((TextView) detail.findViewById(R.id.program_title)).getText().toString());
    }
}
