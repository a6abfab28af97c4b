/*
 * Robolectric tests for ActivityMenu, on the default phone configuration and, where annotated, on
 * an extra-large landscape tablet. The phone layout uses a five-tab TabLayout paired with a
 * ViewPager, and the tablet layout uses a RecyclerView bottom menu with a drawer layout. The tests
 * check that the start feature comes from the SessionManager menu type and that features switch by
 * tab, click or new intent. They also cover the language toggle, the unread badge fed through the
 * Otto bus, and live TV asking a guest to log in and then listing channels. setUp puts every test
 * in a guest state, with English labels and broadcast_schedule as the start feature.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.fragment.notification.FragmentNotification;
import com.obteria.kplus.fragment.FragmentMore;
import com.obteria.kplus.moengage.notification.UnReadMessage;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMenuTest {

    @Before
    public void setUp() throws Exception {
        // The guest state is what makes the live entry request a login in the tests below.
        SignedIn.guest();
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        // broadcast_schedule sits at index 2 in the feature order, as the first test checks on the
        // pager.
        SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
    }

    static ActivityMenu startMenu() {
        // Unlike the tablet helper, no layout pass is done here; phone tests reach tabs directly
        // through TabLayout.
        return Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
    }

    private static String header(ActivityMenu menu) {
        return ((TextView) menu.findViewById(R.id.activity_menu_text_view_header)).getText().toString();
    }

    @Test
    public void phoneShowsTheFiveTabsInFeatureOrderAndSwitchesPages() {
        ActivityMenu menu = startMenu();
        TabLayout tabs = menu.findViewById(R.id.menu_tab);
        ViewPager pager = menu.findViewById(R.id.activity_menu_main_content_view_pager);

        assertEquals(5, tabs.getTabCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Broadcast schedule", header(menu));

        tabs.getTabAt(4).select();
        // Tab selection updates the pager through posted work, so the looper is idled before the
        // page index is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(menu.getCurrentLoadedFragment() instanceof FragmentMore);
        assertEquals("More", header(menu));
        // Switching also persists the feature key "more", so the choice outlives the switch.
        assertEquals("more", UtilitySharedPreference.getSelectedFeature(ActivityMenu.PREF_SELECTED_FEATURE_KEY));
    }

    @Test
    public void aMenuAskedForByANewIntentIsTheTabSelected() {
        // The controller is kept so a second intent can be delivered to the same running activity.
        org.robolectric.android.controller.ActivityController<ActivityMenu> controller =
                Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup();

        // BUNDLE_KEY_MENU_TO_LOAD "notification" arrives through onNewIntent and selects tab 3,
        // notification's place among the five tabs.
        controller.newIntent(new Intent().putExtra(ActivityMenu.BUNDLE_KEY_MENU_TO_LOAD, "notification"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, ((TabLayout) controller.get().findViewById(R.id.menu_tab)).getSelectedTabPosition());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsTheBottomMenuAndOpensTheClickedFeature() {
        // live_tv is the start feature here, so the first loaded fragment must be FragmentLiveTv.
        SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
        ActivityMenu menu = startMenu();
        RecyclerView bottomMenu = menu.findViewById(R.id.activity_menu_recycler_view);

        assertEquals(5, bottomMenu.getAdapter().getItemCount());
        assertTrue(menu.findViewById(R.id.activity_menu_drawer_layout) != null);
        assertTrue(menu.getCurrentLoadedFragment() instanceof com.obteria.kplus.fragment.live.tv.FragmentLiveTv);

        bottomMenu.measure(0, 0);
        // Lays out the bottom menu so the holder at position 3 exists to be clicked.
        bottomMenu.layout(0, 0, 1280, 100);
        View notificationRow = bottomMenu.findViewHolderForAdapterPosition(3).itemView;
        notificationRow.performClick();
        // The click only queues the fragment replacement; executing it makes
        // getCurrentLoadedFragment return the notification fragment.
        menu.getSupportFragmentManager().executePendingTransactions();
        assertTrue(menu.getCurrentLoadedFragment() instanceof FragmentNotification);
        assertEquals("Notification", header(menu));

        UnReadMessage unread = new UnReadMessage();
        unread.setCount(12);
        // postNow delivers the event immediately, so the badge of the row at position 3 is already
        // updated when it is looked up right after.
        OttoBusManager.getInstance().postNow(unread);
        TextView badge = bottomMenu.getLayoutManager().findViewByPosition(3).findViewById(R.id.notification_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void languageToggleRelabelsTheScreen() {
        org.robolectric.android.controller.ActivityController<ActivityMenu> controller =
                Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup();
        TextView toggle = controller.get().findViewById(R.id.activity_menu_toggle_language_header);
        // The toggle shows the code of the current language, EN because setUp selected English.
        assertEquals("EN", toggle.getText().toString());

        toggle.performClick();
        // Idling lets the language switch finish relabelling before anything is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(UtilitySharedPreference.VIETNAMESE, UtilitySharedPreference.getSelectedLanguage());
        // The activity is read from the controller again after idling, so the assertions target
        // whatever instance the controller holds by then.
        ActivityMenu shown = controller.get();
        // The header now shows the Vietnamese label for the broadcast schedule start feature.
        assertEquals("Lịch phát sóng", header(shown));
        assertEquals("VI", ((TextView) shown.findViewById(R.id.activity_menu_toggle_language_header)).getText().toString());
    }

    @Test
    public void unreadMessagesShowOnTheNotificationTabBadge() {
        ActivityMenu menu = startMenu();
        TabLayout tabs = menu.findViewById(R.id.menu_tab);
        TextView badge = tabs.getTabAt(3).getCustomView().findViewById(R.id.notification_count);

        UnReadMessage unread = new UnReadMessage();
        unread.setCount(3);
        // With count 3 the badge becomes visible and shows "3".
        OttoBusManager.getInstance().postNow(unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        unread.setCount(0);
        // The same event object is reposted with count 0; the badge is then GONE, not merely
        // INVISIBLE.
        OttoBusManager.getInstance().postNow(unread);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void loggedOutLiveTabAsksForLogin() {
        ActivityMenu menu = startMenu();
        TabLayout tabs = menu.findViewById(R.id.menu_tab);

        // The click goes to the tab's custom view, as a tap would; for a guest this starts
        // ActivityLogin for a result with request code 2.
        tabs.getTabAt(0).getCustomView().performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLoggedOutLiveMenuAsksForLogin() {
        SessionManager.getInstance().setMenuTypeToLaunch("live_tv");
        ActivityMenu menu = startMenu();
        RecyclerView bottomMenu = menu.findViewById(R.id.activity_menu_recycler_view);
        bottomMenu.measure(0, 0);
        bottomMenu.layout(0, 0, 1280, 100);

        // Position 0 of the tablet bottom menu is live TV, and it asks for a login with the same
        // request code 2 as the phone tab.
        bottomMenu.findViewHolderForAdapterPosition(0).itemView.performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
    }

    @Test
    public void afterTheLoginTheLiveTabListsTheAuthorizedChannels() throws Exception {
        ActivityMenu menu = startMenu();
        TabLayout tabs = menu.findViewById(R.id.menu_tab);
        tabs.getTabAt(0).getCustomView().performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();

        // Sign-in happens before the result is delivered, so the menu handles RESULT_OK with a
        // signed-in session.
        SignedIn.signIn();
        shadowOf(menu).receiveResult(login.intent, android.app.Activity.RESULT_OK, null);

        assertEquals(0, tabs.getSelectedTabPosition());
        // The channel list is found through the FragmentLiveTvTest helper; three channels are
        // expected, the first of them authorized.
        RecyclerView list = com.obteria.kplus.fragment.live.tv.FragmentLiveTvTest.channelList(menu);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(SessionManager.getInstance().getArrayListChannels().get(0).isAuthorized());
    }
}
