/*
 * Builds session state for tests by making the app's own REST calls against the backend and
 * storing each answer in SessionManager. Every request carries TAG. answer registers a fresh
 * Answers subscriber on the Otto bus, runs the request, and pumps the bus and main looper until an
 * answer of the wanted type arrives. call also fails the test when that answer reports a failure.
 * guest resets the device id, the session, the fingerprint timer and the bus before loading the
 * config. signIn then chains the access key, authentication and token validation in that order,
 * each step reading what the previous one stored.
 */
package com.obteria.kplus;

import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.model.api.get.passcode.LockPasscode;
import com.obteria.kplus.model.api.get.passcode.Passcode;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.squareup.otto.Subscribe;

/**
 * Test helper: a fresh session with the stand-in's config and, for {@link #viewer()}, the demo
 * viewer signed in through the app's own REST chain (access key, sign-in, token validation).
 */
public final class SignedIn {

    /** The tag of this helper's requests. */
    public static final String TAG = "SignedIn";

    private SignedIn() {
    }

    /** Config loaded, nobody signed in. */
    public static void guest() throws Exception {
        // start also writes the backend's address into kplus.api.baseUrl and kplus.search.baseUrl
        // before any request below is made.
        StandInBackend.start();
        // one phone for the whole run, as the backend counts a user's streams per device
        com.obteria.kplus.utility.UtilitySharedPreference.setDeviceId("test-device");
        SessionManager.clearInstance();
        com.obteria.kplus.utility.FingerPrintTimer.getInstance().stopTimer();
        // screens of earlier tests are never destroyed: a new bus keeps them from answering
        java.lang.reflect.Field bus = OttoBusManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        SessionManager.getInstance().clearUserLoginDetails();
        // The config is stored last, after every reset, so it lands in the session that the tests
        // go on to use.
        SessionManager.getInstance().setAppConfigDirect(call(GetAppConfigDirect.class,
                () -> RestClientController.getApplicationConfigurationDirect(TAG)));
    }

    /** Config loaded and viewer@example.com signed in with a live session. */
    public static void viewer() throws Exception {
        guest();
        signIn();
    }

    /** Signs viewer@example.com in now, keeping the screens and the session's other state. */
    public static void signIn() throws Exception {
        // The order matters: validateToken is given the Authentication stored just before it, so
        // running the steps in another order would validate with no authentication in the session.
        SessionManager.getInstance().setAccessKey(call(GetAccessKey.class, () -> RestClientController.getAccessKey(TAG)));
        SessionManager.getInstance().setAuthentication(call(Authentication.class,
                () -> RestClientController.authentication(TAG, "viewer@example.com", "kplus-viewer")));
        SessionManager.getInstance().setValidateTokenResponse(call(ValidateTokenResponse.class,
                () -> RestClientController.validateToken(TAG, SessionManager.getInstance().getAuthentication(), null)));
    }

    /** The program on air now in the stand-in's data: the titles in slots counted from midnight UTC. */
    public static String onAirNow(String[] titles, int slotMinutes) {
        // Example: with 3 titles and 60-minute slots at 05:30 UTC, the slot count since the epoch
        // is days*24+5, and (days*24+5) % 3 = 2 on any day, so the third title is returned. The
        // modulo keeps the index below the array length before the int cast.
        long slot = slotMinutes * 60000L;
        return titles[(int) ((System.currentTimeMillis() / slot) % titles.length)];
    }

    /** The channels the backend gives the session (sorted as the app sorts them). */
    public static java.util.ArrayList<Channel> channels() throws Exception {
        java.util.ArrayList<Channel> channels = call(GetChannels.class, () -> RestClientController.getChannels(TAG)).getArrayListChannels();
        // The list is sorted by Channel's compareTo, so index 0 is the first channel in that
        // order, which ActivityDetailTest uses.
        java.util.Collections.sort(channels);
        return channels;
    }

    /** Sets the signed-in viewer's parental passcode. */
    public static void passcode(String passcode) throws Exception {
        // The second argument is the viewer's sign-in password, and call throws if the backend
        // refuses the passcode.
        call(Passcode.class, () -> RestClientController.registerPasscode(TAG, passcode, "kplus-viewer"));
    }

    private static <T extends BaseResponse> T call(Class<T> type, Runnable request) throws Exception {
        T answer = answer(type, request);
        // A failed answer stops the test with its type and the server's coded message, instead of
        // returning a response the caller would use as if it had succeeded.
        if (!answer.getStatus()) {
            throw new AssertionError(type.getSimpleName() + " failed: " + answer.getErrorMessageToDisplayWithCode());
        }
        return answer;
    }

    /** The stand-in's answer, failed or not, to a request made with {@link #TAG}. */
    public static <T extends BaseResponse> T answer(Class<T> type, Runnable request) throws Exception {
        // A new Answers is made for each request, so an answer left over from an earlier call can
        // never satisfy this wait.
        Answers answers = new Answers();
        OttoBusManager.getInstance().register(answers);
        try {
            request.run();
            StandInBackend.waitFor(() -> {
                // Each poll asks the bus to post the events it holds, then checks whether an
                // answer of the wanted type has been kept. An answer of another type keeps the
                // wait going.
                OttoBusManager.getInstance().postEventsFromArray();
                return type.isInstance(answers.last);
            });
        } finally {
            // Unregistering in finally means a timed-out wait does not leave this subscriber on
            // the bus to catch later answers.
            OttoBusManager.getInstance().unregister(answers);
        }
        // The cast cannot fail, because the wait only ends once last is an instance of type.
        return type.cast(answers.last);
    }

    /** Collects the answers to this helper's requests. */
    public static class Answers {
        /**
         * Holds the most recent answer tagged with TAG, and each later one overwrites it.
         */
        BaseResponse last;

        @Subscribe
        public void onConfig(GetAppConfigDirect answer) {
            keep(answer);
        }

        @Subscribe
        public void onAccessKey(GetAccessKey answer) {
            keep(answer);
        }

        @Subscribe
        public void onAuthentication(Authentication answer) {
            keep(answer);
        }

        @Subscribe
        public void onChannels(GetChannels answer) {
            keep(answer);
        }

        @Subscribe
        public void onPasscode(Passcode answer) {
            keep(answer);
        }

        @Subscribe
        public void onValidateToken(ValidateTokenResponse answer) {
            keep(answer);
        }

        @Subscribe
        public void onGetPasscode(GetPasscode answer) {
            keep(answer);
        }

        @Subscribe
        public void onLockPasscode(LockPasscode answer) {
            keep(answer);
        }

        private void keep(BaseResponse answer) {
            // Answers to requests that screens make under their own tags are ignored, so a
            // screen's calls cannot end this helper's wait.
            if (TAG.equals(answer.getTag())) {
                last = answer;
            }
        }
    }
}
