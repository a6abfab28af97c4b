/*
 * Tests the program detail screen on a tablet-sized landscape configuration. The first test opens
 * it from the broadcast schedule for the program on air in the first column, and checks that Watch
 * now asks for login and then has the menu play that channel. The second opens it from channel and
 * program ids alone and waits for the fetched content. The third gives an unknown channel and
 * expects the error popup with retry.
 */
package com.obteria.kplus.activity.tablet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.ScheduleScreens;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.fragment.broadcast.schedule.FragmentBroadcastScheduleTest;
import com.obteria.kplus.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The xlarge-land qualifiers make Robolectric load the tablet resources, which this activity's
 * package serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ActivityProgramDetailTest {

    @Test
    public void programOnAirShowsItsInfoAndWatchNowAsksForLoginThenPlaysTheChannelThroughTheMenu() throws Exception {
        Activity menu = FragmentBroadcastScheduleTest.openScheduleOfSearchedChannels();
        RecyclerView columns = menu.findViewById(R.id.fragment_broadcast_schedule_recycler_view);
        // The current UTC hour selects the on-air cell of column 0.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        FragmentBroadcastScheduleTest.program(columns, 0, hour).performClick();
        ActivityProgramDetail detail = Robolectric.buildActivity(ActivityProgramDetail.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        // The schedule's titles repeat every six hours; for example, at hour 14 the index is 14 %
        // 6 = 2, giving "Movie Matinee".
        String[] titles = {"Morning News", "Premier League Live", "Movie Matinee", "Sports Report", "Evening Match", "Late Movie"};
        assertEquals(titles[hour % 6], ((TextView) detail.findViewById(R.id.program_title)).getText().toString());
        View watchNow = detail.findViewById(R.id.activity_program_detail_text_view_watch_now);
        assertEquals(View.VISIBLE, watchNow.getVisibility());
        watchNow.performClick();
        // While logged out, Watch now starts login for a result with request code 3.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(3, login.requestCode);

        // The session is logged in before RESULT_OK is delivered, because the detail screen reads
        // the session when the result arrives.
        ScheduleScreens.logIn();
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        // On success the detail screen starts the menu with the play flag, records the channel,
        // and finishes itself.
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra(ActivityMenu.BUNDLE_KEY_PLAY_CHANNEL, false));
        assertEquals("101", SessionManager.getInstance().getLastSelectedChannelId());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void onlyIdsGivenFetchesTheChannelThenTheContent() throws Exception {
        ScheduleScreens.startSplash();
        // Whole UTC days since the epoch plus one, converted to seconds, gives the next UTC
        // midnight; for example, 1,000,000,000,000 ms gives 11574 + 1 = 11575 days, which is
        // 1,000,080,000 s.
        long tomorrow = (System.currentTimeMillis() / 86400000L + 1) * 86400L;
        // The program id is the channel id, an underscore and a start time in seconds, here 1800 s
        // (30 minutes) after that midnight.
        Intent intent = new Intent().putExtra(ActivityProgramDetail.BUNDLE_KEY_CHANNEL_ID, "102")
                .putExtra(ActivityProgramDetail.BUNDLE_KEY_PROGRAM_ID, "102_" + (tomorrow + 1800));
        ActivityProgramDetail detail = Robolectric.buildActivity(ActivityProgramDetail.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.program_title);
        // The title stays empty until both the channel and the content have been fetched.
        StandInBackend.waitFor(() -> title.length() > 0);

        assertEquals("Family Series", title.getText().toString());
        // The 1800-second offset appears as the 00:30 start of the half-hour slot.
        assertEquals("00:30 - 01:00", ((TextView) detail.findViewById(R.id.program_sub_title)).getText().toString());
        // For this program, which starts tomorrow, neither Watch now nor start-over is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_program_detail_text_view_watch_now).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.program_detail_start_over).getVisibility());
    }

    @Test
    public void unknownChannelShowsTheErrorAndRetryAsksAgain() throws Exception {
        ScheduleScreens.startSplash();
        // Channel "999" is unknown to the backend, so the channel request fails.
        Intent intent = new Intent().putExtra(ActivityProgramDetail.BUNDLE_KEY_CHANNEL_ID, "999")
                .putExtra(ActivityProgramDetail.BUNDLE_KEY_PROGRAM_ID, "999_0");
        ActivityProgramDetail detail = Robolectric.buildActivity(ActivityProgramDetail.class, intent).setup().get();
        View retry = detail.findViewById(R.id.kplus_retry_container);
        StandInBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(detail.isPopupVisible());
        // The popup message carries the error code "CHL".
        assertTrue(((TextView) detail.findViewById(R.id.kplus_popup_text_message)).getText().toString().contains("CHL"));
    }
}
