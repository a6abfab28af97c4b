/*
 * Sends app analytics through the MoEngage helper and sets user attributes for this app. Events
 * leave through trackEvent or login, and both first call setCommonEventProperty to add platform,
 * user type and device fields to the caller's PayloadBuilder before building it. setUserAttributes
 * takes the user type from the id passed to it, while setCommonEventProperty reads the id from
 * SessionManager. logout sends a LOGOUT event, logs the helper out, and registers a listener that
 * resets the user attributes to guest.
 */
package com.obteria.kplus.analytics;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.moengage.core.listeners.OnLogoutCompleteListener;

public class MoengageAnalyticsManager {

    private MoEHelper moEHelper = null;

    /**
     * The helper is fetched once, from ApplicationKPlus.getContext(), when the manager is
     * constructed.
     */
    public MoengageAnalyticsManager() {
        moEHelper = MoEHelper.getInstance(ApplicationKPlus.getContext());
    }

    /**
     * Sets user attributes from subscriberID, adds the common fields and the login time, then
     * sends LOGIN_SUCCESS. The payload's TYPE_OF_USER comes from SessionManager, not from
     * subscriberID, so it is GUEST if the session does not yet report a logged-in user.
     */
    public void login(String subscriberID, PayloadBuilder payload) {
        final String advID = UtilitySharedPreference.getStringValue("PADV_ID");
        setUserAttributes(subscriberID,advID);
        setCommonEventProperty(payload);
        payload.putAttrString(MoeAnalyticConstants.LOGIN_DATE_TIME, UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        moEHelper.trackEvent(MoeAnalyticConstants.LOGIN_SUCCESS,payload.build());
    }

    /**
     * Adds the common fields to the caller's builder before building it, so a builder reused
     * afterwards already carries them.
     */
    public void trackEvent(String eventName, PayloadBuilder payload) {
        //To track a non-transactional event
        Log.d("event name",eventName);
        setCommonEventProperty(payload);
        moEHelper.trackEvent(eventName,payload.build());
    }

    /**
     * A null or empty subscriberID gives GUEST and leaves the unique id unchanged. Otherwise the
     * id becomes the MoEngage unique id. The device attributes are set in both cases.
     */
    public void setUserAttributes(String subscriberID, String advID) {
        String userType;
        if (!TextUtils.isEmpty(subscriberID)) {
            userType = MoeAnalyticConstants.SUBSCRIBER;
            //To set log in user
            moEHelper.setUniqueId(subscriberID);

        } else {
            userType = MoeAnalyticConstants.GUEST;
        }
        //To set log in user / visitor user with attribute name
        moEHelper.setUserAttribute(MoeAnalyticConstants.TYPE_OF_USER, userType);

        moEHelper.setUserAttribute(MoeAnalyticConstants.DEVICE_MODEL,getDeviceName());
        moEHelper.setUserAttribute(MoeAnalyticConstants.DEVICE_MANUFACTURER,getDeviceManufacturer());
        moEHelper.setUserAttribute(MoeAnalyticConstants.OS_VERSION,getOSVersion());
    }

    public void guestUser (){

    }

    /**
     * Runs for every event. As a side effect it sets the unique id whenever SessionManager reports
     * a logged-in user with a non-empty subscriber id. The getter chain expects the token response
     * and its nested user data to be present once the user is logged in.
     */
    public void  setCommonEventProperty(PayloadBuilder payload){
        SessionManager sessionManager = SessionManager.getInstance();

        String subscriberID =null;

        if (sessionManager.isUserLoggedIn()) {
            subscriberID = sessionManager.getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();

        }
        String userType;
        if (!TextUtils.isEmpty(subscriberID)) {
            userType = MoeAnalyticConstants.SUBSCRIBER;
            //To set log in user
            moEHelper.setUniqueId(subscriberID);

        } else {
            userType = MoeAnalyticConstants.GUEST;
        }
        // ANDROID is fixed, and the device values are read from Build again on each call.
        payload.putAttrString(MoeAnalyticConstants.DEVICE_PLATFORM,"ANDROID");
        payload.putAttrString(MoeAnalyticConstants.TYPE_OF_USER,userType);
        payload.putAttrString(MoeAnalyticConstants.DEVICE_MODEL,getDeviceName());
        payload.putAttrString(MoeAnalyticConstants.DEVICE_MANUFACTURER,getDeviceManufacturer());
        payload.putAttrString(MoeAnalyticConstants.OS_VERSION,getOSVersion());


    }


    /**
     * Reads the subscriber id from SessionManager, so it must run before the session is cleared.
     * Otherwise SID is null and TYPE_OF_USER is GUEST.
     */
    public void logout() {
        String subscriberID =null;
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isUserLoggedIn()) {
            subscriberID = sessionManager.getValidateTokenResponse().getBBSData().getUserData().getSubscriberId();
        }
        PayloadBuilder builder = new PayloadBuilder();
        builder.putAttrString(MoeAnalyticConstants.SID, subscriberID);
        builder.putAttrString(MoeAnalyticConstants.LOGOUT_DATE_TIME, UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        trackEvent(MoeAnalyticConstants.LOGOUT, builder);

        // The listener is attached after logoutUser is called. Passing a null id makes
        // setUserAttributes store GUEST along with the device attributes.
        moEHelper.logoutUser();
        moEHelper.setOnLogoutCompleteListener(new OnLogoutCompleteListener() {
            @Override
            public void logoutComplete() {
                final String advID = UtilitySharedPreference.getStringValue("PADV_ID");
                setUserAttributes(null, advID);
            }
        });


    }


    public static String getDeviceManufacturer() {
        return  Build.MANUFACTURER;
    }

    public static String getOSVersion() {
        return  Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the manufacturer. With manufacturer abc, model "abc x1" gives "Abc X1" and
     * model "Z9" gives "Abc Z9". startsWith is case-sensitive, so model "ABC X1" gives "Abc ABC
     * X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter at the start and the first letter after each whitespace, and
     * keeps every other character as is. Because digits keep the flag set, "1st gen" becomes "1St
     * Gen". A null or empty string is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

}
