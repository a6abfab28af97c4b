/*
 * Robolectric tests of the start-up screen. Each test brings StandInBackend up, down or onto
 * another config, then launches ActivitySplash through startSplash. It waits until the splash
 * finishes, shows retry or shows a popup, and then checks the next started activity or the
 * SessionManager singleton. tearDown puts the backend back on "config.json" after every test, so
 * one test's stopped backend or other config file never carries into the next.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.google.gson.Gson;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including the one that stops the backend and the one that picks
        // another config file.
        StandInBackend.start().setConfigFile("config.json");
    }

    private static ActivitySplash startSplash() {
        // setup() drives the activity through create, start and resume, so the splash's start-up
        // work is already under way when this returns.
        return Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void startShowsConfigLoadingTextThenOpensMenuOnBroadcastSchedule() throws Exception {
        StandInBackend.start();
        // Confirms that Robolectric built the application class named in the manifest rather than
        // a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationKPlus);

        ActivitySplash splash = startSplash();
        // The splash finishes once it has handed over to the next screen, so the started-activity
        // record is filled only after this wait.
        StandInBackend.waitFor(splash::isFinishing);

        TextView loading = splash.findViewById(R.id.activity_splash_text_view_loading);
        // The loading text is still readable after finishing, because a finishing activity keeps
        // its views.
        assertEquals("Đang tải K+ ...", loading.getText().toString());
        // getNextStartedActivity removes the intent it returns, so a second call would give the
        // activity started after it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMenu.class.getName(), next.getComponent().getClassName());

        // The menu is built from the very intent the splash sent, so whatever extras the splash
        // chose reach the menu.
        ActivityController<ActivityMenu> menu = Robolectric.buildActivity(ActivityMenu.class, next).setup();
        ViewPager pager = menu.get().findViewById(R.id.activity_menu_main_content_view_pager);
        // Page index 2 of the menu pager is the broadcast schedule the test name expects.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void storedTokenRefusedByServerLogsOutAndOpensBroadcastSchedule() throws Exception {
        StandInBackend.start();
        Gson gson = new Gson();
        // One user-data JSON is shared by both session objects, so the authentication and the
        // validated token describe the same subscriber.
        String userData = "{\"SubscriberId\":\"SID-1001\",\"TechnicalOffer\":[]}";
        SessionManager.getInstance().setAuthentication(gson.fromJson("{\"AuthToken\":\"AT-revoked\",\"RevalidateSpan\":24,"
                + "\"UserData\":" + userData + "}", Authentication.class));
        SessionManager.getInstance().setValidateTokenResponse(gson.fromJson("{\"BBSData\":{\"AuthToken\":\"AT-revoked\","
                + "\"MustRevalidate\":\"0\",\"ExpirationDate\":\"0\",\"UserData\":" + userData + "}}", ValidateTokenResponse.class));
        // Precondition: the session counts as logged in before the splash runs, so the later
        // assertFalse shows that the splash itself logged out.
        assertTrue(SessionManager.getInstance().isUserLoggedIn());

        ActivitySplash splash = startSplash();
        StandInBackend.waitFor(splash::isFinishing);

        assertFalse(SessionManager.getInstance().isUserLoggedIn());
        // After the token is refused, the menu to open is the broadcast schedule.
        assertEquals("broadcast_schedule", SessionManager.getInstance().getMenuTypeToLaunch());
    }

    @Test
    public void noServerShowsRetryAndRetryGoesOnOnceServerIsUp() throws Exception {
        StandInBackend.start();
        // Started and then stopped, so the splash's first request finds no server.
        StandInBackend.stop();

        ActivitySplash splash = startSplash();
        Button retry = splash.findViewById(R.id.activity_splash_button_retry);
        // The retry button turning visible is the sign that the failed request has been handled.
        StandInBackend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(splash.isFinishing());

        // The backend must be up again before the click, or the retried request fails and the
        // splash never finishes.
        StandInBackend.start();
        retry.performClick();
        StandInBackend.waitFor(splash::isFinishing);
        assertEquals(ActivityMenu.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerAppVersionInConfigShowsForceUpgradePopupAndStays() throws Exception {
        // The config served here makes the app see a newer version and demand an upgrade.
        StandInBackend.start().setConfigFile("../../src/test/resources/kplus/config-newer-version.json");

        ActivitySplash splash = startSplash();
        StandInBackend.waitFor(splash::isPopupVisible);

        TextView message = splash.findViewById(R.id.kplus_popup_text_message);
        assertTrue(message.getText().toString().contains(splash.getString(R.string.app_update_msg)));
        assertEquals(splash.getString(R.string.update), splash.popupButtonYes.getText().toString());
        assertFalse(splash.isFinishing());
        // The popup blocks navigation: no activity is started and the splash stays open.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
