/*
 * Tests the start-over list reached from the live TV tab. The test signs in a viewer, opens
 * ActivityMenu on live TV, taps the first channel and follows the started intent into
 * ActivityDetail, which must load FragmentStartOverProgramList. The last rows are checked against
 * titles worked out from the current hour, then the past program is clicked and the player intent
 * and the player screen are checked.
 */
package com.obteria.kplus.fragment.startover;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.fragment.FragmentPlayer;
import com.obteria.kplus.fragment.live.tv.FragmentLiveTvTest;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentStartOverProgramListTest {

    /**
     * The titles cycle one per hour: the title for a slot is K1[(hours since the epoch) % 6], so
     * for slot 473999 the remainder is 5 and the title is "Late Movie".
     */
    private static final String[] K1 = {"Morning News", "Premier League Live", "Movie Matinee", "Sports Report", "Evening Match", "Late Movie"};

    @Before
    public void setUp() throws Exception {
        // The cached start-over list is cleared so the fragment loads its programs afresh for each
        // test.
        SignedIn.viewer();
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
        SessionManager.getInstance().setStartOverProgramList(null);
    }

    @Test
    public void listsTheChannelsPastProgramsAndAClickPlaysOneFromItsStart() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        FragmentLiveTvTest.channelList(menu).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertTrue(detail.getCurrentLoadedFragment() instanceof FragmentStartOverProgramList);

        RecyclerView list = detail.findViewById(R.id.start_over_program_recycler_view);
        // More than one item means the past programs have arrived in addition to the one on air.
        StandInBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // A very tall exact size lays out every row, so findViewHolderForAdapterPosition returns a
        // holder for each position that title() reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);

        // K+1 keeps 2 hours of start-over in 1-hour slots: the past programs, then the one on air
        int count = list.getAdapter().getItemCount();
        assertTrue(count >= 2 && count <= 3);
        long slot = 3600000L;
        // The previous hour's slot index selects the past program's title.
        String past = K1[(int) ((System.currentTimeMillis() / slot - 1) % K1.length)];
        assertEquals(SignedIn.onAirNow(K1, 60), title(list, count - 1));
        assertEquals(past, title(list, count - 2));

        list.findViewHolderForAdapterPosition(count - 2).itemView.performClick();

        Intent player = shadowOf(detail).getNextStartedActivity();
        assertTrue(player.getBooleanExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER, false));
        String programId = player.getBundleExtra(ActivityDetail.BUNDLE_KEY_DATA).getString("BUNDLE_KEY_PROGRAM_ID");
        // The program id is the channel id and the previous slot's start in epoch seconds: slot
        // 473999 gives 473999 × 3600 = 1706396400, so "101_1706396400".
        long start = (System.currentTimeMillis() / slot - 1) * slot / 1000;
        assertEquals("101_" + start, programId);

        ActivityDetail playing = Robolectric.buildActivity(ActivityDetail.class, player).setup().get();
        assertTrue(playing.getCurrentLoadedFragment() instanceof FragmentPlayer);
        StandInBackend.waitFor(() -> past.equals(((TextView) playing.findViewById(R.id.program_title)).getText().toString()));
        // the player opens on its program guide's answer, which is not left to arrive in a later test
        StandInBackend.waitFor(() -> {
            // The player's media field is private, so it is read by reflection and polled until it
            // reports open.
            com.obteria.media.ActiveCloakMediaPlayer media = ReflectionHelpers.getField(playing.getCurrentLoadedFragment(), "mActiveCloakMediaPlayer");
            return media != null && media.isOpen();
        });
    }

    /**
     * Requires the row at this position to be laid out; otherwise the holder is null and the call
     * throws.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.list_row_channel_text_view_program_title)).getText().toString();
    }
}
