/*
 * Tests the account screen. One test logs in through the login screen that the menu opens, checks
 * the account fields the screen shows, and confirms that Yes on the log-out popup clears the
 * session and returns the menu to the schedule. Another confirms that No leaves the user logged
 * in. Robolectric only records started activities, so each result is handed back by hand with
 * receiveResult, in the same order the real screens would deliver it.
 */
package com.obteria.kplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.StandInLogin;
import com.obteria.kplus.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserAccountTest {

    private static String text(Activity activity, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ActivityUserAccount openAccountOfViewer() throws Exception {
        // Logs in before the screen is built, so the account screen reads an already validated
        // session.
        StandInLogin.logIn("viewer@example.com", "kplus-viewer");
        return Robolectric.buildActivity(ActivityUserAccount.class, new Intent()).setup().get();
    }

    @Test
    public void accountFromTheMenuShowsTheValidatedUserAndYesLogsOutBackToTheSchedule() throws Exception {
        ActivityController<ActivityMenu> menu = StandInLogin.startMenu();
        // While logged out, tapping the user image makes the menu ask for login first, with
        // request code 1.
        menu.get().findViewById(R.id.activity_menu_user_image_view).performClick();
        ShadowActivity.IntentForResult askedLogin = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(1, askedLogin.requestCode);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, askedLogin.intent).setup().get();
        StandInLogin.submit(login, "viewer@example.com", "kplus-viewer");
        // The login screen finishes only after the backend has accepted the credentials.
        StandInBackend.waitFor(login::isFinishing);
        // Passes the login's own result code and intent back to the menu; the menu then starts the
        // account screen for a result.
        shadowOf(menu.get()).receiveResult(askedLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        ShadowActivity.IntentForResult askedAccount = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(ActivityUserAccount.class.getName(), askedAccount.intent.getComponent().getClassName());
        ActivityUserAccount account = Robolectric.buildActivity(ActivityUserAccount.class, askedAccount.intent).setup().get();

        // The values come from the backend's record for this user.
        assertEquals("Demo Viewer", text(account, R.id.full_name_edit_text));
        assertEquals("viewer@example.com", text(account, R.id.email_edit_text));
        assertEquals("0900000001", text(account, R.id.mobile_edit_text));
        assertEquals("1234567890", text(account, R.id.smart_card_number_text_view));
        assertEquals("K+ Cao cấp", text(account, R.id.channel_package_edit_text));
        assertEquals("Đang hoạt động", text(account, R.id.status_edit_text));
        // Only the year is checked, so the assertion does not depend on how the date is formatted.
        assertTrue(text(account, R.id.expiray_date_edit_text).contains("2030"));

        account.findViewById(R.id.fragment_support_account_button_log_out).performClick();
        assertTrue(account.isPopupVisible());
        assertTrue(text(account, R.id.kplus_popup_text_message).contains(account.getString(R.string.are_you_sure_you_want_to_log_out)));
        // Yes confirms the log-out, which empties the session and finishes the screen.
        account.popupButtonYes.performClick();

        assertFalse(SessionManager.getInstance().isUserLoggedIn());
        assertEquals(null, SessionManager.getInstance().getAuthentication());
        assertTrue(account.isFinishing());
        // Handing the account screen's result to the menu is what brings the pager back to the
        // schedule page, index 2.
        shadowOf(menu.get()).receiveResult(askedAccount.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        ViewPager pager = menu.get().findViewById(R.id.activity_menu_main_content_view_pager);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void noKeepsTheUserLoggedIn() throws Exception {
        ActivityUserAccount account = openAccountOfViewer();

        account.findViewById(R.id.fragment_support_account_button_log_out).performClick();
        // No must close the popup without touching the session or finishing the screen.
        account.popupButtonNo.performClick();

        assertFalse(account.isPopupVisible());
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        assertFalse(account.isFinishing());
    }
}
