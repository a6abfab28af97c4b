/*
 * Routes data requests to RestClientController, checking CacheProvider first for channels, program
 * guide and content. Cache keys are built from request parameters plus the current language code.
 * For network requests, addKeyWithTag joins the key to the tag with KEY_SPERATOR. When such a
 * response reaches postOttoEvent, it splits the tag, restores the caller's tag, stores the
 * response under the key and posts it on the Otto bus on the main thread. Config, access key,
 * authentication, token validation and channel detail bypass the cache. getChannels sets
 * keyUserChannel, and clearUserChannelCache reads it.
 */
package com.obteria.kplus.dal;

import android.os.Handler;
import android.os.Looper;

import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * This class is responsible to provide data to all app layer directly
 * 1. check is data is in cache
 * 2. if not in cache then go to online
 */
public class DataProvider {

    // Key and tag separator
    final static String KEY_SPERATOR = "KEY_SPERATOR";
    /**
     * Stays null until getChannels takes the logged-in live TV branch; before then,
     * clearUserChannelCache removes the keys "nulleng" and "nullvie".
     */
    static String keyUserChannel = null;

    public static void getApplicationConfigurationDirect(Object tag) {
        RestClientController.getApplicationConfigurationDirect(tag);
    }

    public static void getAccessKey(Object tag) {
        RestClientController.getAccessKey(tag);
    }

    public static void authentication(Object tag, String email, String password) {
        RestClientController.authentication(tag, email, password);
    }

    public static void validateToken(Object tag, Authentication authentication, ValidateTokenResponse validateTokenResponse) {
        RestClientController.validateToken(tag, authentication, validateTokenResponse);
    }

    public static void getChannels(Object tag, boolean isLiveTV) {
        String channelUrl = SessionManager.getInstance().getAppConfigDirect().getAndroid().getUrls().getChannelsUrl();
        boolean isLoginNeeded = SessionManager.getInstance().isUserLoggedIn();

        // For a logged-in live TV request the key includes the session ID, so sessions never share
        // an entry. Otherwise the key is the URL plus "true" or "false".
        if (isLiveTV && isLoginNeeded) {
            keyUserChannel = channelUrl + SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId();
            if (!postIfLocalResponseFound(tag, keyUserChannel)) {
                RestClientController.getChannels(addKeyWithTag(tag, keyUserChannel));
            }
        } else {
            String key = channelUrl + isLoginNeeded;
            if (!postIfLocalResponseFound(tag, key)) {
                RestClientController.getChannels(addKeyWithTag(tag, key));
            }
        }
    }

    public static void clearUserChannelCache() {
        // Only the eng and vie suffixes are cleared; entries stored under any other language code
        // remain.
        CacheProvider.clearResponse(keyUserChannel + "eng");
        CacheProvider.clearResponse(keyUserChannel + "vie");
    }

    public static void getProgramGuide(Object tag, String startDate, String durationMinute, String channelids, boolean isLiveTV ) {
        if (isLiveTV) {
            // The live TV key omits startDate. The request is sent whether or not a cached
            // response was posted, so the tag can receive both.
            String key = durationMinute + channelids;
            postIfLocalResponseFound(tag,key);
            RestClientController.getProgramGuide(addKeyWithTag(tag,key), Long.parseLong(startDate), Integer.parseInt(durationMinute), channelids);
        } else {
            // For example, startDate "1000", durationMinute "60" and channelids "5,6" give the key
            // "1000605,6". Non-numeric dates or durations throw NumberFormatException from the
            // parse calls.
            String key = startDate + durationMinute + channelids;
            if (!postIfLocalResponseFound(tag, key)) {
                RestClientController.getProgramGuide(addKeyWithTag(tag, key), Long.parseLong(startDate), Integer.parseInt(durationMinute), channelids);
            }
        }
    }

    public static void getContent(Object tag, String contentId) {
        // The content ID alone is the key, with the language code added at lookup.
        String key = contentId;
        if (!postIfLocalResponseFound(tag, key)) {
            RestClientController.getContent(addKeyWithTag(tag, key), contentId);
        }       
    }

    public static void getChannelDetail(Object tag,String channelId) {
        RestClientController.getChannelDetail(tag, channelId);
    }


    private static boolean postIfLocalResponseFound(Object tag, String key) {
        boolean canProvide = false;
        // The lookup appends the current language code, matching the suffix postOttoEvent adds
        // when storing, so after a language change earlier entries miss.
        BaseResponse localResponse = CacheProvider.getResponse(key + UtilityCommon.getApplicationCurrentLanguageCodeString());
        if (localResponse != null) {
            canProvide = true;
            // The plain tag, without a separator, is set, so postOttoEvent posts the hit without
            // storing it again.
            localResponse.setTag(tag);
            final BaseResponse finalResponse = localResponse;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The 300 ms delay makes the event arrive after the caller has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    postOttoEvent(finalResponse);
                }
            }, 300);
        }
        return canProvide;
    }

    private static String addKeyWithTag(Object tag, String key) {
        // Example: tag "HOME" and key "abc" give "HOMEKEY_SPERATORabc"; a null tag becomes "null"
        // in the string.
        return tag + KEY_SPERATOR + key;
    }
    

    public static void postEvent(BaseResponse baseResponse) {
        postOttoEvent(baseResponse);
    }
    
 
    private static void postOttoEvent(final BaseResponse baseResponse) {
        // Posting through the main Looper means subscribers always receive events on the UI
        // thread, whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (baseResponse.getTag() instanceof String) {
                    // split treats the separator as a regex, which here has no special characters.
                    // Tags without the separator give one element and skip caching.
                    String[] mArray = ((String) baseResponse.getTag()).split(KEY_SPERATOR);
                    if(mArray.length>1){
                        // The caller's original tag is restored before posting, so subscribers can
                        // match the event against what they passed in.
                        baseResponse.setTag(mArray[0]);
                        String key = mArray[1] + UtilityCommon.getApplicationCurrentLanguageCodeString();
                        CacheProvider.setResponse(key, baseResponse);
                    }
                }
                // The event is posted whether or not it was cached.
                OttoBusManager.getInstance().postEvent(baseResponse);
            }
        });
    }
}
