/*
 * Robolectric tests for the More entry of the tablet bottom menu, run on an extra-large landscape
 * configuration. Each test builds the menu with startMenu, which lays the bottom menu out so its
 * view holders exist. It then drives the menu through pick, which clicks the fifth entry, takes
 * the newest popup window and clicks the row whose visible title matches. Support pages are
 * expected in the main content frame, with their web views pointed at the StandInBackend base URL.
 * Parental control instead depends on the sign-in and passcode state prepared through SignedIn and
 * PasscodeScreens.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.fragment.FragmentSupportFAQ;
import com.obteria.kplus.fragment.contact.FragmentContact;
import com.obteria.kplus.fragment.parental.control.PasscodeScreens;
import com.obteria.kplus.fragment.support.FragmentSupportKPlusLegacy;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tablet menu's More sub-menu (a popup over the bottom menu). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ActivityMenuTabletMoreTest {

    @Before
    public void setUp() throws Exception {
        SignedIn.viewer();
        // English is required because pick and the assertions compare against English titles such
        // as "About K+" and "More"; under another language pick ends in its AssertionError.
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
        // Fixes which feature the menu opens with, so every test starts from the same content
        // before switching through More.
        SessionManager.getInstance().setMenuTypeToLaunch("broadcast_schedule");
    }

    @After
    public void tearDown() throws Exception {
        // Tests below set or lock the viewer passcode; clearing it afterwards keeps each test
        // independent of the one that ran before.
        PasscodeScreens.clearViewerPasscode();
    }

    private static ActivityMenu startMenu() {
        // setup() drives the activity through create, start and resume, so the views looked up
        // next already exist.
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, new Intent()).setup().get();
        RecyclerView bottomMenu = menu.findViewById(R.id.activity_menu_recycler_view);
        // Without a measure and layout pass the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition in pick would return null.
        bottomMenu.measure(0, 0);
        // The 1280-pixel width gives room to lay out every position up to the fifth, which pick
        // clicks.
        bottomMenu.layout(0, 0, 1280, 100);
        return menu;
    }

    /** Opens the More popup from the bottom menu and taps the sub-feature with the title. */
    private static void pick(ActivityMenu menu, String title) {
        RecyclerView bottomMenu = menu.findViewById(R.id.activity_menu_recycler_view);
        // Position 4 is the More entry; its click must leave a popup showing, and that popup is
        // read as the latest one the application recorded.
        bottomMenu.findViewHolderForAdapterPosition(4).itemView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup items = popup.getContentView().findViewById(R.id.popup_window_sub_feature_linear_layout_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The title view only decides the match; the click goes to the row's separate
            // sub_feature_container view, which carries the listener.
            TextView itemTitle = items.getChildAt(i).findViewById(R.id.popup_window_sub_feature_text_view_title);
            if (itemTitle.getText().toString().equals(title)) {
                items.getChildAt(i).findViewById(R.id.popup_window_sub_feature_container).performClick();
                // Pending fragment transactions run and the main looper idles, so the replaced
                // fragment and any posted work are in place before the caller asserts.
                menu.getSupportFragmentManager().executePendingTransactions();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row title equals the requested one, for example a misspelt title or
        // a non-English label.
        throw new AssertionError("no sub-feature " + title);
    }

    @Test
    public void aboutContactAndFaqOpenInTheContentFrame() throws Exception {
        ActivityMenu menu = startMenu();
        // Expected page URLs are built by plain concatenation of this base URL with the relative
        // page paths below.
        String base = StandInBackend.start().getBaseUrl();
        String[] titles = {"About K+", "Contact", "FAQ"};
        Class<?>[] fragments = {FragmentSupportKPlusLegacy.class, FragmentContact.class, FragmentSupportFAQ.class};
        int[] webViews = {R.id.fragment_support_k_plus_legacy_web_view, R.id.fragment_contact_web_view, R.id.fragment_support_faq_web_view};
        String[] pages = {"static/about.html", "static/contact.html", "static/faq.html"};
        // The four arrays are parallel by index: for i = 1 the test picks "Contact", expects
        // FragmentContact and its web view loading base + "static/contact.html".
        for (int i = 0; i < titles.length; i++) {
            pick(menu, titles[i]);

            // The fragment is read again from the content frame on every round, so each pick must
            // replace what the previous pick showed.
            Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.activity_menu_main_content);
            assertTrue(fragments[i].isInstance(shown));
            assertEquals(titles[i], ((TextView) shown.getView().findViewById(R.id.subMenuText)).getText().toString());
            assertEquals(base + pages[i], shadowOf((WebView) shown.getView().findViewById(webViews[i])).getLastLoadedUrl());
            // The header stays "More" for every sub-feature; the sub-feature title appears
            // separately in subMenuText.
            assertEquals("More", ((TextView) menu.findViewById(R.id.activity_menu_text_view_header)).getText().toString());
        }
        // After three picks only the last one, FAQ, is stored as the selected sub-feature, so the
        // key holds "faq".
        assertEquals("faq", UtilitySharedPreference.getSelectedSubFeature(ActivityMenu.PREF_SELECTED_SUB_FEATURE_KEY));
    }

    @Test
    public void parentalControlAsksForLoginThenOpensTheSetScreenOrOffersTheChangeScreen() throws Exception {
        SignedIn.guest();
        ActivityMenu menu = startMenu();
        // A support page is opened first, so Parental control is chosen while another sub-feature
        // is already showing.
        pick(menu, "FAQ");

        pick(menu, "Parental control");
        // In the guest state, Parental control starts ActivityLogin for a result with request code
        // 7 instead of opening a passcode screen.
        ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(7, login.requestCode);
        // Clears the recorded starts, so the started activity read after the login result is the
        // one opened because of that result, not the login screen.
        shadowOf(menu).clearNextStartedActivities();
        SignedIn.signIn();
        PasscodeScreens.clearViewerPasscode();
        // Sign-in and passcode clearing happen before the result is delivered, so the menu handles
        // RESULT_OK with a signed-in account that has no passcode.
        shadowOf(menu).receiveResult(login.intent, android.app.Activity.RESULT_OK, null);

        // The next screen starts asynchronously after the result, so waitFor polls until some
        // activity has been started.
        StandInBackend.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent set = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityParentalControl.class.getName(), set.getComponent().getClassName());
        // SCREEN_CODE 1 is the set-passcode screen, the one opened when no passcode exists.
        assertEquals(1, set.getIntExtra("SCREEN_CODE", -1));

        SignedIn.passcode("135790");
        // With a passcode now present, the same pick shows change_passcode_dialog instead of
        // starting an activity, and stores the passcode under "user_passcode".
        pick(menu, "Parental control");
        StandInBackend.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("change_passcode_dialog") != null);
        assertEquals("135790", UtilitySharedPreference.getUserPasscode("user_passcode"));
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("change_passcode_dialog");
        // The dialog's reset button starts ActivityParentalControl with SCREEN_CODE 2, the change
        // screen.
        dialog.getView().findViewById(R.id.popup_reset_passcode_button).performClick();
        Intent change = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityParentalControl.class.getName(), change.getComponent().getClassName());
        assertEquals(2, change.getIntExtra("SCREEN_CODE", -1));
    }

    @Test
    public void aLockedPasscodeShowsTheAttemptsExceededDialog() throws Exception {
        SignedIn.passcode("135790");
        // The passcode is set and then locked before the menu starts, so Parental control goes
        // straight to the attempts-exhausted dialog.
        PasscodeScreens.lockViewerPasscode();
        ActivityMenu menu = startMenu();
        pick(menu, "Contact");

        pick(menu, "Parental control");

        StandInBackend.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("attempts_exhausted_dialog") != null);
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("attempts_exhausted_dialog");
        assertEquals("19001234", ((TextView) dialog.getView().findViewById(R.id.popup_passcode_limit_reached_support_number)).getText().toString());
    }
}
