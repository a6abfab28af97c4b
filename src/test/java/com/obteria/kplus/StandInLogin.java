/*
 * Drives the mobile app's real launch and login screens. startFromSplash runs the splash until it
 * finishes and returns the intent it started, which startMenu turns into the menu. Sign-in goes
 * through ActivityLogin by typing into its fields and clicking its button. logInOnScreen then
 * waits for the login screen to finish and asserts the session is logged in, so a refused login
 * fails the test with a timeout.
 */
package com.obteria.kplus;

import android.content.Intent;
import android.widget.EditText;

import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.session.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the mobile app from its splash and signs a user of stubs/backend/users.json in. */
public final class StandInLogin {

    private StandInLogin() {
    }

    /** Starts the app from the launcher: the splash loads the config and starts the validate timer. */
    public static Intent startFromSplash() throws Exception {
        StandInBackend.start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        StandInBackend.waitFor(splash::isFinishing);
        // The result is null if the splash finished without starting anything.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Opens the menu the splash asks for. */
    public static ActivityController<ActivityMenu> startMenu() throws Exception {
        return Robolectric.buildActivity(ActivityMenu.class, startFromSplash()).setup();
    }

    /** Types the email and password on the login screen and presses the login button. */
    public static void submit(ActivityLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.activity_login_edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_edit_text_password)).setText(password);
        // Only the click is performed here, and callers do their own waiting because success and
        // failure end in different ways.
        login.findViewById(R.id.activity_login_button).performClick();
    }

    /** Starts the app and signs the user in on the login screen; the session is logged in after. */
    public static void logIn(String email, String password) throws Exception {
        startFromSplash();
        // The intent the splash started is not used here, and the login screen is built on its
        // own.
        logInOnScreen(email, password);
    }

    /** Starts the app on its menu, then signs the user in on the login screen over it. */
    public static ActivityController<ActivityMenu> openMenuAndLogIn(String email, String password) throws Exception {
        ActivityController<ActivityMenu> menu = startMenu();
        // The menu is built and set up before the login, then returned so the test can act on it
        // once the session is logged in.
        logInOnScreen(email, password);
        return menu;
    }

    private static void logInOnScreen(String email, String password) throws Exception {
        // The intent carries no "from" extra, unlike the one StandInBackend.logIn passes.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, new Intent()).setup().get();
        submit(login, email, password);
        // A refused login never finishes the screen, so this wait ends in the timeout's
        // AssertionError.
        StandInBackend.waitFor(login::isFinishing);
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
    }
}
