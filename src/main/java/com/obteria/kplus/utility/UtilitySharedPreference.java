/*
 * Stores app settings and cached API responses in one private SharedPreferences file, fetched
 * through ApplicationKPlus.getContext() on every call. Typed getters supply a default per key when
 * nothing is stored, and the three response objects are written as Gson JSON text and rebuilt on
 * read. Every write opens a fresh editor and calls commit, which writes synchronously and whose
 * result is ignored. Several methods take the key from the caller, so those keys share one
 * namespace with the fixed keys here.
 */
package com.obteria.kplus.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;

public final class UtilitySharedPreference {

    // rooted
    private static final String IS_DEVICE_ROOTED = "IS_DEVICE_ROOTED";

    // device id
    private static final String DEVICE_ID = "DEVICE_ID";

    // client ip
    private static final String CLIENT_IP = "CLIENT_IP";

    // selected language
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";

    /**
     * Values stored under SELECTED_LANGUAGE; VIETNAMESE is also the default when none is saved.
     */
    public static final String VIETNAMESE = "VIETNAMESE";

    public static final String ENGLISH = "ENGLISH";

    private static final String PREFERENCE_NAME = "COM_OBTERIA_KPLUS_PREFERENCE";

    private static final String GET_APP_CONFIG_DIRECT = "GET_APP_CONFIG_DIRECT";

    private static final String AUTHENTICATION = "AUTHENTICATION";

    private static final String VALIDATE_TOKEN = "VALIDATE_TOKEN";

    private static final String HEARTBEAT = "HEARTBEAT";

    private static final String SPLASH_CONFIG_LOADING_TEXT = "SPLASH_CONFIG_LOADING_TEXT";

    private static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";

    public static final String PREF_KEY_ADV_ID = "PADV_ID";

    public static final String PREF_VERSION_CODE = "PREF_VERSION_CODE";

    /**
     * Each call makes a new Editor, so every setter below commits on its own and two setter calls
     * mean two separate disk writes.
     */
    private static SharedPreferences.Editor getPrefsEditor() {
        final SharedPreferences sharedPreferences = getPrefs();
        return sharedPreferences.edit();
    }

    /**
     * Requires ApplicationKPlus.getContext() to be non-null; MODE_PRIVATE keeps the file readable
     * only by this app.
     */
    private static SharedPreferences getPrefs() {
        final SharedPreferences sharedPreferences = ApplicationKPlus.getContext().
                getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static String getSelectedLanguage() {
        return getPrefs().getString(SELECTED_LANGUAGE, VIETNAMESE);
    }

    public static void setSelectedLanguage(final String pSelectedLanguage) {
        setStringValue(SELECTED_LANGUAGE, pSelectedLanguage);
    }

    public static String getSplashConfigLoadingText() {
        return getStringValue(SPLASH_CONFIG_LOADING_TEXT);
    }

    /**
     * Writes the same key that getSplashConfigLoadingText reads.
     */
    public static void setSplachConfigLoadingText(final String pSplashLoadingText) {
        setStringValue(SPLASH_CONFIG_LOADING_TEXT, pSplashLoadingText);
    }

    public static String getDeviceId() {
        return getStringValue(DEVICE_ID);
    }

    public static void setDeviceId(final String pDeviceId) {
        setStringValue(DEVICE_ID, pDeviceId);
    }

    public static String getClientIp() {
        return getStringValue(CLIENT_IP);
    }

    public static void setClientIp(final String pClientIp) {
        setStringValue(CLIENT_IP, pClientIp);
    }

    /**
     * Returns false until setDeviceRooted has stored a value.
     */
    public static boolean isDeviceRooted() {
        return getBooleanValue(IS_DEVICE_ROOTED);
    }

    public static void setDeviceRooted(final boolean pIsDeviceRooted) {
        setBooleanValue(IS_DEVICE_ROOTED, pIsDeviceRooted);
    }

    public static GetAppConfigDirect getAppConfigDirect() {
        GetAppConfigDirect appConfigDirect = null;
        String responseStr = getStringValue(GET_APP_CONFIG_DIRECT);
        // Null when nothing was stored or the stored text is empty; text Gson cannot parse makes
        // fromJson throw JsonSyntaxException to the caller.
        if (null != responseStr && !responseStr.isEmpty()) {
            appConfigDirect = new Gson().fromJson(responseStr, GetAppConfigDirect.class);
        }
        return appConfigDirect;
    }

    public static void setAppConfigDirect(final GetAppConfigDirect appConfigDirect) {
        // Gson writes a null argument as the text "null", which getAppConfigDirect reads back as
        // null, so passing null clears the cached object in effect.
        String jsonAppConfig = new Gson().toJson(appConfigDirect);
        setStringValue(GET_APP_CONFIG_DIRECT, jsonAppConfig);
    }

    public static Authentication getAuthentication() {
        Authentication authentication = null;
        String responseStr = getStringValue(AUTHENTICATION);
        if (null != responseStr && !responseStr.isEmpty()) {
            authentication = new Gson().fromJson(responseStr, Authentication.class);
        }
        return authentication;
    }

    public static void setAuthentication(final Authentication authentication) {
        setStringValue(AUTHENTICATION, new Gson().toJson(authentication));
    }

    public static ValidateTokenResponse getValidateTokenResponse() {
        ValidateTokenResponse validateToken = null;
        String responseStr = getStringValue(VALIDATE_TOKEN);
        if (null != responseStr && !responseStr.isEmpty()) {
            validateToken = new Gson().fromJson(responseStr, ValidateTokenResponse.class);
        }
        return validateToken;
    }

    public static void setValidateTokenResponse(final ValidateTokenResponse validateToken) {
        setStringValue(VALIDATE_TOKEN, new Gson().toJson(validateToken));
    }

    public static void setStringValue(final String pPrefsKey, final String pPrefsValue) {
        // Android treats putString with a null value like remove, so a later getStringValue
        // returns null; commit blocks until the write reaches disk.
        getPrefsEditor().putString(pPrefsKey, pPrefsValue).commit();
    }

    public static String getStringValue(final String pPrefsKey) {
        return getPrefs().getString(pPrefsKey, null);
    }

    private static void setFloatValue(final String pPrefsKey, final float pPrefsValue) {
        getPrefsEditor().putFloat(pPrefsKey, pPrefsValue).commit();
    }

    private static float getFloatValue(final String pPrefsKey) {
        // The NaN default never compares equal to anything, itself included, so check for an unset
        // value with Float.isNaN.
        return getPrefs().getFloat(pPrefsKey, Float.NaN);
    }

    private static void setIntValue(final String pPrefsKey, final int pPrefsValue) {
        getPrefsEditor().putInt(pPrefsKey, pPrefsValue).commit();
    }


    private static void setBooleanValue(final String pPrefsKey, final boolean pPrefsValue) {
        getPrefsEditor().putBoolean(pPrefsKey, pPrefsValue).commit();
    }

    public static void setSelectedFeature(final String pPrefsKey, final String pselectedFeature) {
        // The key comes from the caller and lives in the same file as the fixed keys above, so a
        // colliding key overwrites them.
        getPrefsEditor().putString(pPrefsKey, pselectedFeature).commit();
    }

    public static String getSelectedFeature(final String pPrefsKey) {
        // Returns "" rather than null for an unknown key, unlike getStringValue.
        return getPrefs().getString(pPrefsKey, "");
    }

    public static void setSelectedSubFeature(final String pPrefsKey, final String pselectedSubFeature) {
        getPrefsEditor().putString(pPrefsKey, pselectedSubFeature).commit();
    }

    public static String getSelectedSubFeature(final String pPrefsKey) {
        return getPrefs().getString(pPrefsKey, "");
    }

    private static boolean getBooleanValue(final String pPrefsKey) {
        return getPrefs().getBoolean(pPrefsKey, false);
    }

    public static int getNotificationCount() {
        return getPrefs().getInt(NOTIFICATION_COUNT, 0);
    }

    /**
     * Reads, adds one and writes back as two separate preference calls; from 0 the stored count
     * becomes 1.
     */
    public static void incrementNotificationCount() {
        int count = getNotificationCount();
        count++;
        setIntValue(NOTIFICATION_COUNT, count);
    }

    public static void resetNotificationCount() {
        setIntValue(NOTIFICATION_COUNT, 0);
    }

    public static void decrementNotificationCount() {
        int count = getNotificationCount();
        // No lower bound applies, so decrementing from 0 stores -1.
        count--;
        setIntValue(NOTIFICATION_COUNT, count);
    }

    public static void setUserPasscode(final String pPrefsKey, final String pPrefsValue) {
        getPrefsEditor().putString(pPrefsKey, pPrefsValue).commit();
    }

    public static String getUserPasscode(final String pPrefsKey) {
        // "" when no passcode is stored under pPrefsKey.
        return getPrefs().getString(pPrefsKey, "");
    }

    public static void setMaximumPasscodeAttempts(final String pPrefsKey, final int pPrefsValue) {
        getPrefsEditor().putInt(pPrefsKey, pPrefsValue).commit();
    }

    public static int getMaximumPasscodeAttempts(final String pPrefsKey) {
        // 3 when no maximum was stored for this key.
        return getPrefs().getInt(pPrefsKey, 3);
    }

    public static void setUserPasscodeAttemptValue(final String pPrefsKey, final int pPrefsValue) {
        getPrefsEditor().putInt(pPrefsKey, pPrefsValue).commit();
    }

    public static int getUserPasscodeAttemptValue(final String pPrefsKey) {
        // Starts at 1, not 0, when no attempt value was stored.
        return getPrefs().getInt(pPrefsKey, 1);
    }

    public static void setVersionCode(final int pPrefsValue) {
        getPrefsEditor().putInt(PREF_VERSION_CODE, pPrefsValue).commit();
    }

    public static int getVersionCode() {
        // 0 until setVersionCode has been called.
        return getPrefs().getInt(PREF_VERSION_CODE, 0);
    }
}
