/*
 * Robolectric tests of the app's periodic token validation, run against a local backend whose
 * accounts each answer validation differently. Each test logs in through StandInLogin, fires the
 * validate timer with tick and then uses StandInBackend.waitFor, because the backend answers
 * asynchronously. Outcomes are read from the SessionManager singleton and from the popup on the
 * menu screen. The singletons and the backend are shared by all tests, so a test that stops the
 * backend starts it again before it ends.
 */
package com.obteria.kplus.utility;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.StandInLogin;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.standin.BackendStandIn;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValidateTimerTest {

    /** One tick of the validate timer the splash started (10 s). */
    private static void tick() {
        // idleFor moves Robolectric's clock forward and runs every main-looper task due by then,
        // so the timer fires; it does not wait for the network call the timer sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Starts the stopped stand-in again on its port, with its tokens, once the port is free. */
    private static void restart(BackendStandIn server) throws Exception {
        // A BindException means the stopped server still holds the port; with 100 ms between tries
        // and at most 100 retries, it gives up after about 10 s by rethrowing the last exception.
        for (int attempt = 0; ; attempt++) {
            try {
                server.start(server.getPort());
                return;
            } catch (java.net.BindException e) {
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static String popupText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.kplus_popup_text_message)).getText().toString();
    }

    @Test
    public void expiredTokenForcesLogoutWithPopupOnTheOpenScreen() throws Exception {
        ActivityMenu menu = StandInLogin.openMenuAndLogIn("expiring@example.com", "kplus-expiring").get();
        assertFalse(menu.isPopupVisible());

        tick();
        StandInBackend.waitFor(menu::isPopupVisible);

        assertFalse(SessionManager.getInstance().isUserLoggedIn());
        // The popup text is also the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(popupText(menu), popupText(menu).contains("302"));
        menu.findViewById(R.id.kplus_popup_button_ok).performClick();
        assertEquals(ActivitySplash.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tokenPastMustRevalidateIsRevalidatedSilentlyAndItsBssNoticeIsShown() throws Exception {
        ActivityMenu menu = StandInLogin.openMenuAndLogIn("notice@example.com", "kplus-notice").get();
        // Both values are captured before the tick: revalidation must replace the session id and
        // must not move mustRevalidate backwards, compared as numbers parsed from strings.
        String session = SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId();
        String mustRevalidate = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getMustRevalidate();

        tick();
        StandInBackend.waitFor(menu::isPopupVisible);

        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        assertNotEquals(session, SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId());
        assertTrue(Long.parseLong(SessionManager.getInstance().getValidateTokenResponse().getBBSData().getMustRevalidate())
                >= Long.parseLong(mustRevalidate));
        assertEquals("Gói của bạn gia hạn vào ngày 1 tháng 1.", popupText(menu));
    }

    @Test
    public void tokenTheServerNoLongerKnowsForcesLogoutOnRevalidation() throws Exception {
        ActivityMenu menu = StandInLogin.openMenuAndLogIn("notice@example.com", "kplus-notice").get();
        // A backend started afresh no longer knows the token just issued, so the next revalidation
        // logs the user out; logout is awaited before the popup.
        StandInBackend.stop();
        StandInBackend.start();

        tick();
        StandInBackend.waitFor(() -> !SessionManager.getInstance().isUserLoggedIn());
        StandInBackend.waitFor(menu::isPopupVisible);

        assertTrue(popupText(menu), popupText(menu).contains("AS10200"));
    }

    @Test
    public void clockOutOfSyncWithTheServerIsSyncedAgainByAPing() throws Exception {
        StandInLogin.startFromSplash();
        // A server time of 0 puts the clock out of sync, which the next tick must set right again.
        SessionManager.getInstance().setServerTimeMillis(0);
        assertFalse(SessionManager.getInstance().isTimeSync());

        tick();
        StandInBackend.waitFor(() -> SessionManager.getInstance().isTimeSync());
    }

    @Test
    public void revalidationThatCannotReachTheServerKeepsTheSessionAndRetriesAMinuteLater() throws Exception {
        StandInLogin.openMenuAndLogIn("notice@example.com", "kplus-notice");
        String session = SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId();
        List<ValidateTokenResponse> answers = new ArrayList<>();
        // Otto finds the @Subscribe method on the registered object, so every
        // ValidateTokenResponse posted on the bus lands in answers.
        Object listener = new Object() {
            @Subscribe
            public void onValidateToken(ValidateTokenResponse answer) {
                answers.add(answer);
            }
        };
        OttoBusManager.getInstance().register(listener);
        // The finally block unregisters the listener and restarts the backend on its port even if
        // the wait times out, so later steps and tests find it running.
        BackendStandIn server = StandInBackend.start();
        server.stop();
        try {
            tick();
            StandInBackend.waitFor(() -> !answers.isEmpty());
        } finally {
            OttoBusManager.getInstance().unregister(listener);
            restart(server);
        }
        assertFalse(answers.get(0).getStatus());
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        assertEquals(session, SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId());

        // A further 60 s of clock fires the retry; with the backend back, it replaces the session
        // id while the user stays logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        StandInBackend.waitFor(() -> !session.equals(SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId()));
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
    }
}
