/*
 * Exercises ActivityLogin against the backend. The cases are a login the menu's live tab asks for
 * that signs in and returns a result, a wrong password, an empty email refused on the screen,
 * links built from config URLs, and an unreachable server. Each test starts the app through the
 * splash, so the config is loaded before the login screen is built. Session state and popup text
 * tell success apart from each kind of failure.
 */
package com.obteria.kplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    private static ActivityLogin startLogin() throws Exception {
        StandInLogin.startFromSplash();
        // The login screen is built only after the splash has finished, with an empty intent.
        return Robolectric.buildActivity(ActivityLogin.class, new Intent()).setup().get();
    }

    @Test
    public void liveTabAsksForLoginThenSignsInAndGoesOnToLiveTv() throws Exception {
        ActivityController<ActivityMenu> menu = StandInLogin.startMenu();
        TabLayout tabs = menu.get().findViewById(R.id.menu_tab);
        // Tab 0 is the live tab. Clicking its custom view while logged out makes the menu start
        // the login screen for a result.
        tabs.getTabAt(0).getCustomView().performClick();

        ShadowActivity.IntentForResult asked = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), asked.intent.getComponent().getClassName());
        // The request code is checked as the menu sends it, because the result later comes back
        // under that code.
        assertEquals(2, asked.requestCode);

        // Building the login from the very intent the menu sent means any extras the menu set
        // reach the screen.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, asked.intent).setup().get();
        StandInLogin.submit(login, "viewer@example.com", "kplus-viewer");
        StandInBackend.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SessionManager session = SessionManager.getInstance();
        assertTrue(session.isUserLoggedIn());
        assertEquals("SID-1001", session.getValidateTokenResponse().getBBSData().getUserData().getSubscriberId());
        // The token the validation returns matches the one the authentication gave.
        assertEquals(session.getAuthentication().getAuthToken(), session.getValidateTokenResponse().getBBSData().getAuthToken());
        assertTrue(session.getValidateTokenResponse().getObteriaSession().getSessionId().startsWith("S"));

        // Hands the login's result back to the menu as Android would, after which the pager should
        // show item 0, the live tab.
        shadowOf(menu.get()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        ViewPager pager = menu.get().findViewById(R.id.activity_menu_main_content_view_pager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        ActivityLogin login = startLogin();
        StandInLogin.submit(login, "viewer@example.com", "wrong-password");
        // A wrong password ends in a popup and does not finish the screen, so the wait is on the
        // popup.
        StandInBackend.waitFor(login::isPopupVisible);

        TextView message = login.findViewById(R.id.kplus_popup_text_message);
        // The message text is also used as the failure message, so a mismatch shows what the
        // server actually said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("Sai email hoặc mật khẩu"));
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void emptyEmailIsRefusedOnTheScreenWithoutARequest() throws Exception {
        ActivityLogin login = startLogin();
        StandInLogin.submit(login, "", "kplus-viewer");

        // The popup is checked right after the click with no waiting, which shows the refusal
        // happens on the screen itself.
        assertTrue(login.isPopupVisible());
        TextView message = login.findViewById(R.id.kplus_popup_text_message);
        assertTrue(message.getText().toString().contains(login.getString(R.string.login_username_empty)));
        assertTrue(message.getText().toString().contains("109"));
        // A null access key shows that the sign-in request chain never started.
        assertNull(SessionManager.getInstance().getAccessKey());
    }

    @Test
    public void forgotPasswordAndSignUpLinksOpenTheConfigsUrls() throws Exception {
        ActivityLogin login = startLogin();
        // start sets this property, and both links are expected to be built on the same base
        // address.
        String base = System.getProperty("kplus.api.baseUrl");

        login.findViewById(R.id.activity_login_text_view_forgot_password).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals(base + "static/forgot-password.html", forgot.getDataString());

        login.findViewById(R.id.activity_login_text_view_sign_up).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals(base + "static/sign-up.html", signUp.getDataString());
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorAndStays() throws Exception {
        ActivityLogin login = startLogin();
        // Stopping leaves the base URL properties set, so the login request goes to a port where
        // nothing is listening.
        StandInBackend.stop();
        try {
            StandInLogin.submit(login, "viewer@example.com", "kplus-viewer");
            StandInBackend.waitFor(login::isPopupVisible);
        } finally {
            // Restarting in finally means later tests get a backend even if the wait fails, and
            // start binds the same port again from the property.
            StandInBackend.start();
        }

        TextView message = login.findViewById(R.id.kplus_popup_text_message);
        assertTrue(message.getText().toString(), message.getText().toString().contains(login.getString(R.string.no_internet_connectivity)));
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isUserLoggedIn());
    }
}
