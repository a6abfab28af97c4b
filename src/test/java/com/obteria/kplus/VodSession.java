package com.obteria.kplus;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.model.vod.VODRestCallback;
import com.obteria.kplus.model.vod.get.ThematicItemResponse;
import com.obteria.kplus.rest.vod.VODRestClientManager;
import com.obteria.kplus.session.SessionManager;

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

    private VodSession() {
    }

    /** A new session with the config of the stand-in; logged out. */
    public static void start() throws Exception {
        start(config -> config);
    }

    /** A new session with the config of the stand-in as the edit leaves it; logged out. */
    public static void start(UnaryOperator<String> edit) throws Exception {
        StandInBackend.start();
        SessionManager.clearInstance();
        SessionManager.getInstance().setValidateTokenResponse(null);
        String base = System.getProperty("kplus.api.baseUrl");
        try (InputStream in = new URL(base + "Service/GetAppConfigDirect?file=config&attach=android").openStream()) {
            String config = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            SessionManager.getInstance().setAppConfigDirect(new Gson().fromJson(edit.apply(config), GetAppConfigDirect.class));
        }
        SessionManager.getInstance().setServerTimeMillis(System.currentTimeMillis());
    }

    /** The VOD menus in both languages, as the VOD tab keeps them in the session. */
    public static void loadMenus() throws Exception {
        for (String language : new String[]{"en-GB", "vi-VN"}) {
            VODRestClientManager.getInstance().getThematicItems(new VODRestCallback<ThematicItemResponse>() {
                @Override
                public void onSuccess(@NonNull ThematicItemResponse response) {
                    SessionManager.getInstance().getThematicResponseMap().put(language, response.getItems());
                }

                @Override
                public void onFail(@NonNull ModelError error) {
                    throw new AssertionError(error.getFormattedErrorMsg());
                }
            }, language);
            StandInBackend.waitFor(() -> SessionManager.getInstance().getThematicResponseMap().containsKey(language));
        }
    }

    /** The stand-in's viewer (users.json) logged in, subscribed to the DRM package PKG-1. */
    public static void logInViewer() {
        String base = System.getProperty("kplus.api.baseUrl");
        String userData = "{\"SubscriberId\":\"SID-1001\",\"TechnicalOffer\":[{\"DRMPackageId\":\"PKG-1\",\"DRMPolicyId\":\"POL-1\"}]}";
        Gson gson = new Gson();
        SessionManager.getInstance().setAuthentication(gson.fromJson("{\"AuthToken\":\"AT-viewer\",\"RevalidateSpan\":24,\"UserData\":"
                + userData + "}", Authentication.class));
        long now = System.currentTimeMillis() / 1000;
        SessionManager.getInstance().setValidateTokenResponse(gson.fromJson("{\"BBSData\":{\"AuthToken\":\"AT-viewer\",\"MustRevalidate\":\""
                + (now + 3600) + "\",\"ExpirationDate\":\"" + (now + 86400) + "\",\"UserData\":" + userData + "},"
                + "\"ObteriaSession\":{\"SessionId\":\"S1\",\"Ticket\":\"T1\",\"ConcurrentStreamInfo\":{\"Nonce\":\"N1\",\"SessionToken\":\"CT1\","
                + "\"Url\":\"" + base + "csm/heartbeat/\",\"MaxMissedHeartbeats\":\"3\",\"MaxStreamsPerUser\":\"2\",\"HeartbeatInterval\":\"60\"}}}",
                ValidateTokenResponse.class));
    }
}
