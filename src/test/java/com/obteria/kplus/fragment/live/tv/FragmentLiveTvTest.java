package com.obteria.kplus.fragment.live.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.fragment.FragmentPlayer;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentLiveTvTest {

    static final String[] K1 = {"Morning News", "Premier League Live", "Movie Matinee", "Sports Report", "Evening Match", "Late Movie"};
    static final String[] K3 = {"Thriller Night", "Horror Classics"};

    @Before
    public void setUp() throws Exception {
        SignedIn.viewer();
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
        SessionManager.getInstance().setLastSelectedChannelId(null);
    }

    static FragmentLiveTv liveTab(ActivityMenu menu) {
        menu.getSupportFragmentManager().executePendingTransactions();
        return (FragmentLiveTv) menu.getCurrentLoadedFragment();
    }

    /** Waits for the channel list with its guide and lays it out. */
    public static RecyclerView channelList(ActivityMenu menu) throws InterruptedException {
        FragmentLiveTv live = liveTab(menu);
        StandInBackend.waitFor(() -> {
            Fragment list = live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_second);
            if (list == null || list.getView() == null) {
                return false;
            }
            RecyclerView recycler = list.getView().findViewById(R.id.fragment_live_tv_channel_list_recycler_view);
            return recycler.getAdapter() != null && SessionManager.getInstance().getListChannelProgramGuide() != null;
        });
        Fragment list = live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_second);
        RecyclerView recycler = list.getView().findViewById(R.id.fragment_live_tv_channel_list_recycler_view);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    static String title(RecyclerView recycler, int position) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.list_row_channel_text_view_program_title)).getText().toString();
    }

    @Test
    public void phoneListsTheChannelsWithTheProgramOnAirAndAClickPlaysInActivityDetail() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        RecyclerView recycler = channelList(menu);

        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(SignedIn.onAirNow(K1, 60), title(recycler, 0));
        assertEquals(SignedIn.onAirNow(K3, 120), title(recycler, 2));

        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_FRAGMENT_PLAYER, false));
        Bundle data = detail.getBundleExtra(ActivityDetail.BUNDLE_KEY_DATA);
        assertTrue(data.getString("BUNDLE_KEY_CHANNEL").contains("\"ChannelId\":\"103\""));
    }

    @Test
    public void phoneClickOnAStartOverChannelOpensItsStartOverList() throws Exception {
        ActivityController<ActivityMenu> screen = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup();
        ActivityMenu menu = screen.get();
        RecyclerView recycler = channelList(menu);

        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra(ActivityDetail.BUNDLE_KEY_LAUNCH_START_OVER_PROGRAM, false));
        assertTrue(detail.getBundleExtra(ActivityDetail.BUNDLE_KEY_DATA).getString("BUNDLE_KEY_CHANNEL").contains("\"ChannelId\":\"101\""));

        // Back from the list, turning the phone rebuilds the channel list and opens no list again.
        FragmentLiveTv live = liveTab(menu);
        live.onConfigurationChanged(menu.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(menu).getNextStartedActivity());
        // A screen left before the rebuild runs has nothing rebuilt.
        live.onConfigurationChanged(menu.getResources().getConfiguration());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPlaysTheFirstChannelBesideTheList() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        RecyclerView recycler = channelList(menu);
        FragmentLiveTv live = liveTab(menu);
        StandInBackend.waitFor(() -> live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_first) instanceof FragmentPlayer);

        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("101", SessionManager.getInstance().getLastSelectedChannelId());
        assertTrue(recycler.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(shadowOf(menu).getNextStartedActivity() != null);

        Fragment first = live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_first);
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        live.getChildFragmentManager().executePendingTransactions();
        Fragment player = live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_first);
        assertTrue(player instanceof FragmentPlayer && player != first);
        assertTrue(player.getArguments().getString(FragmentPlayer.BUNDLE_KEY_CHANNEL).contains("\"ChannelId\":\"103\""));
        assertEquals("103", SessionManager.getInstance().getLastSelectedChannelId());
    }

    @Test
    public void loggedOutChannelsAreNotAuthorizedAndAClickIsRefused() throws Exception {
        SignedIn.guest();
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        RecyclerView recycler = channelList(menu);

        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertTrue(menu.isPopupVisible());
        assertTrue(((TextView) menu.findViewById(R.id.kplus_popup_text_message)).getText().toString().contains("201"));
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void noServerShowsRetryAndRetryListsTheChannels() throws Exception {
        StandInBackend.stop();
        try {
            ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
            FragmentLiveTv live = liveTab(menu);
            StandInBackend.waitFor(() -> {
                Fragment list = live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_second);
                return list != null && list.getView() != null
                        && list.getView().findViewById(R.id.retry_container).getVisibility() == View.VISIBLE;
            });
            assertTrue(menu.isPopupVisible());

            StandInBackend.start();
            live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_second).getView()
                    .findViewById(R.id.retry_button).performClick();
            assertEquals(3, channelList(menu).getAdapter().getItemCount());
        } finally {
            StandInBackend.start();
        }
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletPortraitListsTheChannelsInTheRightDrawer() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        FragmentLiveTv live = liveTab(menu);
        StandInBackend.waitFor(() -> live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_first) instanceof FragmentPlayer);

        Fragment drawer = menu.getSupportFragmentManager().findFragmentById(R.id.activity_menu_main_navigation_drawer_right_content);
        assertTrue(drawer instanceof FragmentLiveTvChannelList);
        RecyclerView list = drawer.getView().findViewById(R.id.fragment_live_tv_channel_list_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theGuideIsFetchedAgainInTheBackgroundWhenTheScreenComesBack() throws Exception {
        org.robolectric.android.controller.ActivityController<ActivityMenu> controller =
                Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup();
        channelList(controller.get());
        Object guide = SessionManager.getInstance().getListChannelProgramGuide();

        controller.pause().resume();

        StandInBackend.waitFor(() -> SessionManager.getInstance().getListChannelProgramGuide() != guide);
        Fragment list = liveTab(controller.get()).getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_second);
        assertEquals(View.GONE, list.getView().findViewById(R.id.loading_container).getVisibility());
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletBackLeavesTheFullScreenPlayerBeforeTheApp() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        FragmentLiveTv live = liveTab(menu);
        StandInBackend.waitFor(() -> live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_first) instanceof FragmentPlayer);
        Fragment player = live.getChildFragmentManager().findFragmentById(R.id.fragment_live_tv_container_first);

        player.getView().findViewById(R.id.fullscreen).performClick();
        assertTrue(menu.isInImmersiveMode());
        assertEquals(View.GONE, menu.findViewById(R.id.activity_menu_recycler_view).getVisibility());

        menu.onBackPressed();
        assertFalse(menu.isInImmersiveMode());
        assertFalse(menu.isFinishing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.activity_menu_recycler_view).getVisibility());
    }
}
