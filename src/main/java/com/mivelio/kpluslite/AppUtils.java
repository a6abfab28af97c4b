/*
 * Static helpers for the lite screens. They read the sign-in the program stored as JSON under
 * AUTHENTICATION, and keep values encrypted in the lite preferences with a random key made on
 * first use. Both token methods reread the stored JSON on every call and never throw, so any
 * failure reads as signed out.
 */
package com.mivelio.kpluslite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.obteria.kplus.utility.AESUtil;

import org.json.JSONObject;

import java.security.SecureRandom;

public final class AppUtils {
    /** Where the program keeps its sign-in (com.obteria.kplus.utility.UtilitySharedPreference). */
    static final String PROGRAM_PREFS = "COM_OBTERIA_KPLUS_PREFERENCE";
    static final String LITE_PREFS = "kpluslite";

    private AppUtils() {
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The program's sign-in token, or null when nobody is signed in. */
    public static String getSignInToken(Context context) {
        try {
            String json = context.getSharedPreferences(PROGRAM_PREFS, Context.MODE_PRIVATE).getString("AUTHENTICATION", null);
            // A missing entry, or an AuthToken that is absent or empty, yields null; JSON that
            // can't be parsed lands in the catch.
            String token = json == null ? "" : new JSONObject(json).optString("AuthToken");
            return token.isEmpty() ? null : token;
        } catch (Exception e) {
            return null;
        }
    }

    /** Signed in, and the sign-in's expiry (seconds) not passed. */
    public static boolean isSignInTokenValid(Context context) {
        try {
            String json = context.getSharedPreferences(PROGRAM_PREFS, Context.MODE_PRIVATE).getString("AUTHENTICATION", null);
            // ExpirationDate is in seconds: a stored 100 is valid only while the current time in
            // seconds is below 100. A missing value reads as 0, which counts as expired.
            return getSignInToken(context) != null
                    && new JSONObject(json).optLong("ExpirationDate") > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    /** Stores value AES-encrypted with this install's key. */
    public static void putEncryptedPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(LITE_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(key, new AESUtil(installKey(prefs)).encrypt(value)).apply();
    }

    public static String getEncryptedPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(LITE_PREFS, Context.MODE_PRIVATE);
        String sealed = prefs.getString(key, null);
        return sealed == null ? null : new AESUtil(installKey(prefs)).decrypt(sealed);
    }

    /**
     * Synchronized so that two first calls at once can't each make and store a different key;
     * commit writes the key before anything is encrypted with it.
     */
    private static synchronized String installKey(SharedPreferences prefs) {
        String key = prefs.getString("install_key", null);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("install_key", key).commit();
        }
        return key;
    }
}
