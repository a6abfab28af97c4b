/*
 * A static holder that is never instantiated; its fields are plain mutable statics shared by all
 * threads. Each address is built on every call by appending a path to host, so a change to host
 * applies to every later call.
 */
package com.mivelio.kpluslite;

import android.app.Application;

import org.json.JSONObject;

/**
 * The lite part's process-wide state and backend addresses. The program has one Application; get() returns it.
 */
public final class PornApplication {
    /** The validate-token answer of this run and when it came (ms); cleared when a player starts or ends. */
    public static JSONObject validateToken;
    public static long validateTokenTime;
    /** The lite backend; a setting that tests point at the stand-in on 127.0.0.1. */
    public static String host = "https://lite.tvservice.example/";

    private PornApplication() {
    }

    public static JSONObject getValidateToken() {
        return validateToken;
    }

    public static Application get() {
        try {
            // Reaches ActivityThread.currentApplication by reflection, so no Context is needed;
            // any reflective failure returns null, which callers must handle.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Backend resources by index: 1 channel list, 2 content by id, 3 validate token, 4 heartbeat, 5 Widevine
     * licence (the asset id follows), 9 VOD page and 10 home page (a UTC time follows). */
    public static String getResourceName(int index) {
        switch (index) {
            case 1: return host + "channels";
            case 2: return host + "api/contents/";
            case 3: return host + "session/validate";
            case 4: return host + "session/heartbeat";
            case 5: return host + "drm/widevine/license?assetId=";
            case 9: return host + "pages/vod?time=";
            case 10: return host + "pages/home?time=";
            // Indexes 6 to 8, and any index not listed, throw IllegalArgumentException naming the
            // index.
            default: throw new IllegalArgumentException("resource " + index);
        }
    }

    /** API addresses by index: 15 genres (the genre id and "/items" follow). */
    public static String getApiUrl(int index) {
        // For example, genre 7 becomes host + "api/genres/7/items" once the caller appends the
        // rest; any other index throws.
        if (index == 15) {
            return host + "api/genres/";
        }
        throw new IllegalArgumentException("api " + index);
    }
}
