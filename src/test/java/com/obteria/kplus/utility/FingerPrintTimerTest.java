/*
 * Runs FingerPrintTimer after a login and checks what it does with the fingerprint answer. A
 * normal subscriber gets the answer lists decrypted into the session and an overlay event on the
 * bus. A blocked subscriber gets a logout event and is logged out. When the server holds a newer
 * key, the token is revalidated quietly and no event is posted. The listener records every event
 * in order, and the timer is stopped after each test.
 */
package com.obteria.kplus.utility;

import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.StandInLogin;
import com.obteria.kplus.model.api.get.fingerPrint.AliveInfo;
import com.obteria.kplus.otto.FingerPrintNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.session.SessionManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintTimerTest {

    /** What a screen of the app hears from the timer. */
    public static class Listener {
        /**
         * Keeps both event types in one list, in the order they arrive, so a test can check which
         * came first.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onFingerPrint(FingerPrintNotificationEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onForceLogout(ForceLogoutEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        OttoBusManager.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        // Stopping the timer keeps a still-running timer from posting events into later tests.
        FingerPrintTimer.getInstance().stopTimer();
        OttoBusManager.getInstance().unregister(listener);
    }

    @Test
    public void answerListsAreDecryptedWithTheIssuedKeyAndTheOverlayEventGoesOut() throws Exception {
        StandInLogin.logIn("viewer@example.com", "kplus-viewer");

        // The period is 60000 ms, and each test waits only for the first result.
        FingerPrintTimer.getInstance().startTimer(60000L);
        StandInBackend.waitFor(() -> !listener.events.isEmpty());

        assertTrue(listener.events.get(0) instanceof FingerPrintNotificationEvent);
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        // The alive list is read from the session, where the decrypted answer was stored.
        List<AliveInfo> alive = SessionManager.getInstance().getFingerPrintResponse().getAliveList();
        assertEquals(2, alive.size());
        assertEquals("101", alive.get(0).getChannelId());
        assertEquals(10000, alive.get(0).getDurationMillis());
        // The sub list stays as raw JSON text and is not parsed into objects.
        assertEquals("[\"SID-1004\"]", SessionManager.getInstance().getFingerPrintResponse().getSubList());
    }

    @Test
    public void blockedSubscriberIsForcedToLogOut() throws Exception {
        StandInLogin.logIn("blocked@example.com", "kplus-blocked");

        FingerPrintTimer.getInstance().startTimer(60000L);
        StandInBackend.waitFor(() -> !listener.events.isEmpty());

        ForceLogoutEvent logout = (ForceLogoutEvent) listener.events.get(0);
        // On failure, the message itself is shown, and it must contain the code "113".
        assertTrue(logout.getMessage(), logout.getMessage().contains("113"));
        // The forced logout also clears the logged-in state.
        assertFalse(SessionManager.getInstance().isUserLoggedIn());
    }

    @Test
    public void newerKeyOnTheServerRevalidatesTheTokenForIt() throws Exception {
        StandInLogin.logIn("viewer@example.com", "kplus-viewer");
        // The key issued at login, kept to detect when it changes.
        String key = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getFingerPrint().getFingerPrintKey();
        // The server now holds newer fingerprint keys than the one in the session.
        StandInBackend.start().renewFingerprintKeys();

        FingerPrintTimer.getInstance().startTimer(60000L);
        // The key in the session changes only when the token has been revalidated.
        StandInBackend.waitFor(() -> !key.equals(
                SessionManager.getInstance().getValidateTokenResponse().getBBSData().getFingerPrint().getFingerPrintKey()));

        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        // Revalidating for a newer key raises neither an overlay nor a logout event.
        assertTrue(listener.events.isEmpty());
    }
}
