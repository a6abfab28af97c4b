/*
 * Each sendUrlRequest call starts its own thread, which posts the request, collects the whole
 * answer and hands it to processUrlResponse, so the call returns before any answer exists. The
 * session id and ticket are static and are read when a post builds its cookie, so they must be set
 * before the agent sends.
 */
package com.obteria.activecloakmediasample;

import android.app.Activity;

import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakSendUrlRequestListener;
import com.obteria.media.ActiveCloakSendUrlRequestReason;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the DRM core's licence and entitlement requests as HTTP POSTs carrying the session cookie
 * (MAN=SessionId=..&Ticket=..), and hands each answer back to the agent.
 */
public class ACMS_SendUrlRequestListener implements ActiveCloakSendUrlRequestListener {

    /** The session id and ticket of the logged-in user, set by the players before they open. */
    public static String m_sessionId = "";
    /**
     * Both statics are shared by every listener instance, and empty values still go out in the
     * cookie.
     */
    public static String m_ticket = "";

    private final ActiveCloakAgent agent;
    private final Activity activity;
    private volatile HttpURLConnection currentConnection;

    public ACMS_SendUrlRequestListener(Object owner, ActiveCloakAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public boolean sendUrlRequest(ActiveCloakAgent requestAgent, ActiveCloakSendUrlRequestReason reason, final String url,
                                  final String headers, final byte[] body) throws ActiveCloakException {
        // A null requesting agent falls back to the one given at construction.
        final ActiveCloakAgent target = requestAgent != null ? requestAgent : agent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] answer = post(url, headers, body);
                try {
                    // A failed post still reaches the agent, as an empty array; any exception the
                    // agent throws back is dropped.
                    target.processUrlResponse(answer);
                } catch (ActiveCloakException ignored) {
                }
            }
        }).start();
        // True means the request was taken, not that it was answered.
        return true;
    }

    private byte[] post(String url, String headers, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            currentConnection = connection;
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (headers != null) {
                // For example, "Content-Type: text/xml" becomes name Content-Type with value
                // text/xml; lines with no colon, or starting with one, are skipped.
                for (String header : headers.split("\r?\n")) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        connection.addRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                    }
                }
            }
            // With session s1 and ticket t2, the header reads MAN=SessionId=s1&Ticket=t2.
            connection.addRequestProperty("Cookie", "MAN=SessionId=" + m_sessionId + "&Ticket=" + m_ticket);
            OutputStream out = connection.getOutputStream();
            if (body != null) {
                out.write(body);
            }
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toByteArray();
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, yields an
            // empty answer.
            return new byte[0];
        } finally {
            currentConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Drops the request in flight, if any. */
    public void cancelCurrentPostRequest() {
        // The field is read once into a local, since the post's finally may null it between the
        // check and the disconnect.
        HttpURLConnection connection = currentConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
