/*
 * Prepares SessionManager for VOD screen tests without running the splash. start fetches the
 * backend's app config over plain HTTP, passes the raw JSON text through the caller's edit, then
 * parses and stores it with the current time as server time. content and loadMenus read VOD data
 * the way the lists and the VOD tab do. logInViewer and setParentalPin make the app's REST calls
 * and react to the answers on the Otto bus. In logInViewer each subscriber stores its answer and
 * fires the next request, and the method waits until the session reports a logged-in user.
 */
package com.obteria.kplus;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.get.passcode.Passcode;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.ContentItemResponse;
import com.obteria.kplus.model.vod.get.ThematicItemResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.UnaryOperator;

/**
 * Test helper for the VOD screens: a fresh session holding the stand-in's config (as the splash
 * screen leaves it), optionally with the stand-in's viewer logged in.
 */
public final class VodSession {

    private static final String TAG = "VodSession";

    private VodSession() {
    }

    /** A new session with the config of the stand-in; logged out. */
    public static void start() throws Exception {
        // The identity edit keeps the config exactly as the backend serves it.
        start(config -> config);
    }

    /** A new session with the config of the stand-in as the edit leaves it; logged out. */
    public static void start(UnaryOperator<String> edit) throws Exception {
        // start also sets kplus.api.baseUrl, which is read below to build the request URLs.
        StandInBackend.start();
        // one phone for the whole run, as for the live screens (the backend counts a user's streams per device)
        com.obteria.kplus.utility.UtilitySharedPreference.setDeviceId("test-device");
        SessionManager.clearInstance();
        SessionManager.getInstance().setValidateTokenResponse(null);
        String base = System.getProperty("kplus.api.baseUrl");
        try (InputStream in = new URL(base + "Service/GetAppConfigDirect?file=config&attach=android").openStream()) {
            // The "\\A" delimiter makes the scanner return the whole stream as one token. An empty
            // body would make next() throw NoSuchElementException.
            String config = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // edit works on the JSON text before Gson parses it, for example a string replace of
            // one field's value, so tests can change any setting the server sends.
            SessionManager.getInstance().setAppConfigDirect(new Gson().fromJson(edit.apply(config), GetAppConfigDirect.class));
        }
        // Records the device clock as the server time, in place of the clock sync the splash
        // performs.
        SessionManager.getInstance().setServerTimeMillis(System.currentTimeMillis());
    }

    /** A content of the VOD service, as its lists hand it on. */
    public static ModelContent content(long id) throws Exception {
        String base = System.getProperty("kplus.api.baseUrl");
        // The content is fetched in vi-VN and parsed as ContentItemResponse, and only its content
        // part is returned.
        try (InputStream in = new URL(base + "vod/content/" + id + "?language=vi-VN").openStream()) {
            String json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new Gson().fromJson(json, ContentItemResponse.class).getContent();
        }
    }

    /** The VOD menus in both languages, as the VOD tab keeps them in the session. */
    public static void loadMenus() throws Exception {
        // The languages load one after another, and the next request starts only after the
        // previous language's key appears in the map.
        for (String language : new String[]{"en-GB", "vi-VN"}) {
            VODRestClientManager.getInstance().getThematicItems(new VODRestCallback<ThematicItemResponse>() {
                @Override
                public void onSuccess(@NonNull ThematicItemResponse response) {
                    SessionManager.getInstance().getThematicResponseMap().put(language, response.getItems());
                }

                @Override
                public void onFail(@NonNull ModelError error) {
                    // If this failure does not reach the test, the wait below still ends in a
                    // timeout, because the language key is never added.
                    throw new AssertionError(error.getFormattedErrorMsg());
                }
            }, language);
            // containsKey is used rather than a non-empty check, so an empty menu still counts as
            // loaded.
            StandInBackend.waitFor(() -> SessionManager.getInstance().getThematicResponseMap().containsKey(language));
        }
    }

    /** The stand-in's viewer (users.json, subscribed to the DRM package PKG-1) logged in through the sign-in calls. */
    public static void logInViewer() throws Exception {
        // Otto finds the @Subscribe methods on this anonymous object's class, so each answer
        // triggers the next step of the chain.
        Object login = new Object() {
            @Subscribe
            public void onAccessKey(GetAccessKey accessKey) {
                SessionManager.getInstance().setAccessKey(accessKey);
                // The access key is stored before authentication is requested, so that request
                // finds it in the session.
                RestClientController.authentication(TAG, "viewer@example.com", "kplus-viewer");
            }

            @Subscribe
            public void onAuthentication(Authentication authentication) {
                SessionManager.getInstance().setAuthentication(authentication);
                // The token is validated with the Authentication from this answer.
                RestClientController.validateToken(TAG, authentication, null);
            }

            @Subscribe
            public void onValidateToken(ValidateTokenResponse validateToken) {
                // Storing the token response completes the chain, and isUserLoggedIn is polled
                // below until the chain is complete.
                SessionManager.getInstance().setValidateTokenResponse(validateToken);
            }
        };
        OttoBusManager.getInstance().register(login);
        RestClientController.getAccessKey(TAG);
        StandInBackend.waitFor(() -> {
            // Each poll asks the bus to post held events, so the subscribers run and make their
            // next requests.
            OttoBusManager.getInstance().postEventsFromArray();
            return SessionManager.getInstance().isUserLoggedIn();
        });
        OttoBusManager.getInstance().unregister(login);
    }

    /** Sets the logged-in user's parental PIN on the server, as the set-PIN screen does. */
    public static void setParentalPin(String pin) throws Exception {
        // A one-element array lets the listener set a value that the lambda below can read,
        // because captured locals must be effectively final.
        Passcode[] answer = new Passcode[1];
        Object listener = new Object() {
            @Subscribe
            public void onPasscode(Passcode passcode) {
                answer[0] = passcode;
            }
        };
        OttoBusManager.getInstance().register(listener);
        RestClientController.registerPasscode(TAG, pin, "kplus-viewer");
        StandInBackend.waitFor(() -> {
            OttoBusManager.getInstance().postEventsFromArray();
            // Any Passcode answer ends the wait, whatever its tag and whether or not it succeeded.
            return answer[0] != null;
        });
        OttoBusManager.getInstance().unregister(listener);
    }
}
