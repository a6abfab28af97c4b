/*
 * Exercises the More tab of ActivityMenu: the rows that open the About, Contact and FAQ pages, the
 * language toggle, and the parental control flow. The flow goes through login, then the set or
 * change passcode screens, and ends at the locked-passcode dialog. Each test signs in as a guest
 * in English and launches the menu on the broadcast schedule, then switches to the More tab and
 * waits before tapping. Started activities are read from the Robolectric shadow rather than run,
 * except for ActivityParentalControl in the change test. The viewer passcode is cleared after
 * every test, so a passcode set or locked in one test does not leak into the next.
 */
package com.obteria.kplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.StandInLogin;
import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivityMoreFeatures;
import com.obteria.kplus.activity.ActivityParentalControl;
import com.obteria.kplus.activity.ActivityPasscodeSetSuccessful;
import com.obteria.kplus.fragment.parental.control.PasscodeScreens;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMoreTest {

    /**
     * Guest sign-in means the parental control row asks for login first. The menu type decides
     * which tab the menu opens on before the test moves to More.
     */
    @Before
    public void setUp() throws Exception {
        SignedIn.guest();
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the passcode that some tests set or lock, so every test starts with none.
        PasscodeScreens.clearViewerPasscode();
    }

    /** The menu on its More tab, a while after it was built (More drops taps in its first seconds). */
    private static ActivityMenu openMore() {
        return openMore(Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup());
    }

    /**
     * Tab index 4 is the More tab, and the ViewPager check in the language test expects the same
     * index. Idling two seconds of main-looper time gets past the window in which More ignores
     * taps.
     */
    private static ActivityMenu openMore(ActivityController<ActivityMenu> controller) {
        ActivityMenu menu = controller.get();
        ((TabLayout) menu.findViewById(R.id.menu_tab)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(menu.getCurrentLoadedFragment() instanceof FragmentMore);
        return menu;
    }

    @Test
    public void aboutContactAndFaqOpenTheirPages() {
        ActivityMenu menu = openMore();
        // The three arrays are parallel: row i should start ActivityMoreFeatures with names[i] and
        // titles[i] as its extras.
        int[] rows = {R.id.viewAbout, R.id.viewContact, R.id.viewFaq};
        String[] names = {"k_plus_legacy", "contact", "faq"};
        String[] titles = {menu.getString(R.string.title_about_k_plus), menu.getString(R.string.title_contact), menu.getString(R.string.title_faq)};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // getNextStartedActivity also removes the intent from the queue, so each pass of the
            // loop sees only the activity its own click started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(ActivityMoreFeatures.class.getName(), started.getComponent().getClassName());
            assertEquals(names[i], started.getStringExtra("name"));
            assertEquals(titles[i], started.getStringExtra("title"));
        }
    }

    @Test
    public void languageRowSwitchesTheAppToVietnamese() {
        // The test keeps the controller so it can take the activity from it again after the
        // switch, rather than trusting the earlier menu reference.
        ActivityController<ActivityMenu> controller = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup();
        ActivityMenu menu = openMore(controller);

        menu.findViewById(R.id.view_toggle_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(UtilitySharedPreference.VIETNAMESE, UtilitySharedPreference.getSelectedLanguage());
        ActivityMenu shown = controller.get();
        assertEquals("VI", ((TextView) shown.findViewById(R.id.activity_menu_toggle_language_header)).getText().toString());
        // After the switch the menu should still show the More page, index 4, with the header
        // toggle reading VI.
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) shown.findViewById(R.id.activity_menu_main_content_view_pager)).getCurrentItem());
    }

    @Test
    public void parentalControlAsksForLoginThenOpensTheSetScreenWhenNoPasscodeIsSet() throws Exception {
        ActivityMenu menu = openMore();
        // As a guest, the row starts ActivityLogin for a result with from set to PARENTAL_CODE. It
        // does not open the passcode screens directly.
        menu.findViewById(R.id.viewParentalControl).performClick();
        ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("PARENTAL_CODE", login.intent.getStringExtra("from"));
        // The queue is cleared so that the later wait only sees an activity started after the
        // login result.
        shadowOf(menu).clearNextStartedActivities();

        // Signing in and clearing the passcode come before the result is delivered, so that the
        // menu handles the result as a signed-in user with no passcode set.
        SignedIn.signIn();
        PasscodeScreens.clearViewerPasscode();
        shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, null);

        // The menu starts the next screen only after the backend answers, so the test waits for it
        // to show up.
        StandInBackend.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent set = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityParentalControl.class.getName(), set.getComponent().getClassName());
        // SCREEN_CODE 1 is what this flow sends when no passcode is set. The change flow below
        // sends 2.
        assertEquals(1, set.getIntExtra("SCREEN_CODE", -1));
    }

    @Test
    public void parentalControlWithAPasscodeOffersTheChangeScreenWhichChangesIt() throws Exception {
        SignedIn.signIn();
        SignedIn.passcode("135790");
        ActivityMenu menu = openMore();

        menu.findViewById(R.id.viewParentalControl).performClick();
        // With a passcode already set, the row shows a dialog tagged passcode_change_dialog once
        // the backend has answered.
        StandInBackend.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("passcode_change_dialog") != null);
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("passcode_change_dialog");
        assertEquals("135790", UtilitySharedPreference.getUserPasscode("user_passcode"));
        assertTrue(((TextView) dialog.getView().findViewById(R.id.popup_user_name)).getText().toString().endsWith("Demo Viewer"));

        dialog.getView().findViewById(R.id.popup_reset_passcode_button).performClick();
        Intent change = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityParentalControl.class.getName(), change.getComponent().getClassName());
        assertEquals(2, change.getIntExtra("SCREEN_CODE", -1));

        // The intent from the dialog is run as a real activity so the change screen can be filled
        // in and submitted.
        ActivityParentalControl screen = Robolectric.buildActivity(ActivityParentalControl.class, change).setup().get();
        assertEquals(screen.getString(R.string.change_passcode), PasscodeScreens.text(screen, R.id.text_view_toolbar_header_label));
        PasscodeScreens.type(screen, R.id.enter_current_passcode_field, "135790");
        PasscodeScreens.type(screen, R.id.enter_new_passcode_field, "246801");
        PasscodeScreens.type(screen, R.id.re_enter_new_passcode_field, "246801");
        // The set button should be enabled only once the current passcode and the two matching new
        // entries are typed.
        assertTrue(screen.findViewById(R.id.set_new_passcode_button).isEnabled());
        screen.findViewById(R.id.set_new_passcode_button).performClick();

        // The screen finishes after the backend accepts the change and starts
        // ActivityPasscodeSetSuccessful for request code 8.
        StandInBackend.waitFor(screen::isFinishing);
        ShadowActivity.IntentForResult success = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityPasscodeSetSuccessful.class.getName(), success.intent.getComponent().getClassName());
        assertEquals(8, success.requestCode);
        // The new passcode must be stored in both places: in local preferences and in what
        // PasscodeScreens.getPasscode reports.
        assertEquals("246801", UtilitySharedPreference.getUserPasscode("user_passcode"));
        assertEquals("246801", PasscodeScreens.getPasscode().getPassCode());
    }

    @Test
    public void aLockedPasscodeShowsTheAttemptsExceededDialog() throws Exception {
        SignedIn.signIn();
        SignedIn.passcode("135790");
        // The passcode is locked before the menu is built, so the first tap already sees the
        // locked state.
        PasscodeScreens.lockViewerPasscode();
        ActivityMenu menu = openMore();

        menu.findViewById(R.id.viewParentalControl).performClick();

        StandInBackend.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("attempts_exhausted_dialog") != null);
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("attempts_exhausted_dialog");
        TextView number = dialog.getView().findViewById(R.id.popup_passcode_limit_reached_support_number);
        // The dialog shows a support number. It is compared exactly as text.
        assertEquals("19001234", number.getText().toString());
        assertNotNull(dialog.getDialog());
        // A locked passcode must only show the dialog and must not start any activity.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
