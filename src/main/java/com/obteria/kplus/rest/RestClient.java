/*
 * Builds the app's HTTP requests and hands them to the inherited get and post helpers, which queue
 * them asynchronously on one shared OkHttp client with a disk cache. Most endpoints join BASE_URL
 * with a fixed path or with a path read from the app configuration held by SessionManager, so
 * those calls need a configuration already stored there. Each request carries headers from
 * UtilityCommon.requestCommonParams for its final URL. Sign-in instead builds its own signed
 * Authorization header from the access key in SessionManager, and the server ping sends no
 * headers. Token and passcode calls also read login data from SessionManager.
 */
package com.obteria.kplus.rest;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.ModelSigninURL;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.AESUtil;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient extends RestClientAbstract {
    // The kplus.api.baseUrl system property points the app at another server (the stand-in).
    private static final String BASE_URL = System.getProperty("kplus.api.baseUrl", "https://schedule.tvservice.example/api/1.4/");
    /**
     * Joined by getApplicationConfigurationDirect into BASE_URL + path +
     * "?file=config&attach=android".
     */
    private static final String APPLICATION_CONFIGURATION_URL = "Service/GetAppConfigDirect";
    private static final String APPLICATION_CONFIGURATION_FILE_PARAM = "file=config";
    private static final String APPLICATION_CONFIGURATION_ATTACH_PARAM = "attach=android";

    /**
     * Absolute address, not relative to BASE_URL, used only when the configuration's login section
     * gives no sign-in URL model.
     */
    private static final String SIGN_IN_URL = "https://auth-dev.tvservice.example/api/auth/signin";

    /**
     * Relative path appended to BASE_URL by validateToken.
     */
    private static final String VALIDATE_TOKEN_URL = "User/ValidateToken";
    /**
     * Absolute fallback for getFingerPrintInfo, used when the main configuration section gives no
     * fingerprint URL.
     */
    private static final String FINGERPRINT_URL = "http://fp.tvservice.example/api/fp/isalive";
    private static final String GET_ACCESS_KEY_URL = "Service/GetAccessKey";

    /**
     * Passcode paths relative to BASE_URL, each posted with a form body built by getRequestBody.
     */
    private static final String GET_PASSCODE_URL = "user/getpasscode";
    private static final String REGISTER_PASSCODE_URL = "user/registerpasscode";
    private static final String UPDATE_PASSCODE_URL = "user/updatepasscode";
    private static final String LOCK_PASSCODE_URL = "user/lockPasscode";

    /**
     * The application context must already be set, since its cache directory is read here to place
     * the cache.
     */
    public RestClient() {
        File cacheDir = new File(ApplicationKPlus.getContext().getCacheDir(), REST_CLIENT_CACHE_DIR);
        // The cache is capped at REST_CLIENT_CACHE_SIZE_BYTES (20 MB) and kept in the base class
        // field restClientCache.
        restClientCache = new Cache(cacheDir, REST_CLIENT_CACHE_SIZE_BYTES);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.cache(restClientCache)
                .readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        // Request logging, switched off (level NONE)
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // As a network interceptor it would see requests as sent on the wire if its level were
        // raised above NONE.
        okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        // Built once per RestClient; every get and post from this instance goes through this
        // client and its cache.
        okHttpClient = okHttpClientBuilder.build();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * The common headers are computed from the full URL, query string included, so changing the
     * parameters also changes what requestCommonParams receives.
     */
    public void getApplicationConfigurationDirect(RestCallback restCallback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        urlBuilder.append(APPLICATION_CONFIGURATION_URL);
        urlBuilder.append("?");
        urlBuilder.append(APPLICATION_CONFIGURATION_FILE_PARAM);
        urlBuilder.append("&");
        urlBuilder.append(APPLICATION_CONFIGURATION_ATTACH_PARAM);
        String url = urlBuilder.toString();
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);

        get(url, restCallback, hashMapHeaderKeyValue);
    }

    /**
     * Plain GET to BASE_URL + Service/GetAccessKey with the common headers and no query string.
     */
    public void getAccessKey(RestCallback restCallback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        urlBuilder.append(GET_ACCESS_KEY_URL);
        String url = urlBuilder.toString();
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);
        get(url, restCallback, hashMapHeaderKeyValue);
    }

    /**
     * Posts sign-in as an AES-encrypted JSON body with a signed Authorization header. It takes a
     * raw OkHttp Callback, not a RestCallback.
     */
    public void authentication(Callback callback, String email, String password) {
        String url = SIGN_IN_URL;

        // The configured sign-in URL replaces the default when present. The URL chosen here is
        // both the request target and part of the signed string, so the two always match.
        ModelSigninURL modelSigninURL = SessionManager.getInstance().getAppConfigDirect().getMain().getLoginConfig().getSigninUrlModel();
        if(modelSigninURL != null) {
            url = modelSigninURL.getUrl();
        }

        // The stored access key must be present. Its secret keys both the AES body encryption and
        // the HMAC signature, and its client IP goes into the body.
        GetAccessKey accessKeyResponse = SessionManager.getInstance().getAccessKey();
        String accessSecretKey = accessKeyResponse.getAccessSecretKey();
        String accessKeyId = accessKeyResponse.getAccessKeyId();
        String ipAddress = accessKeyResponse.getClientIp();

        String requestHttpMethod = "POST";
        // The URL is lower-cased with a fixed English locale before encoding, so the signed form
        // does not depend on the device's locale.
        String requestUrlEncoded = UtilityCommon.urlEncodeString(url.toLowerCase(Locale.ENGLISH));
        // Whole seconds with the remainder dropped: 12345 ms becomes "12".
        String requestTimestamp = Long.toString(UtilityCommon.currentTimeMillis() / 1000);
        String requestNonce = UtilityCommon.requestNonce();

        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed; the body is still sent with whatever fields were put
        // before it.
        try {
            jsonObject.put("Email", email);
            jsonObject.put("Password", password);
            jsonObject.put("DeviceId", UtilitySharedPreference.getDeviceId());
            jsonObject.put("DeviceBrand", UtilityCommon.getDeviceBrand());
            jsonObject.put("DeviceType", "mobile");
            jsonObject.put("OsVersion", Build.VERSION.RELEASE);
            jsonObject.put("IpAddress", ipAddress);
        } catch (JSONException e) {
            UtilityCommon.printStackTrace(e);
        }
        String json = jsonObject.toString();
        AESUtil aes = new AESUtil(accessSecretKey);
        String requestContentJSON = aes.encrypt(json);
        // The hash is taken over the encrypted text, the same string sent as the body, so the
        // server can check it against what it receives.
        String requestContentHash = UtilityCommon.sha256Algorithm(requestContentJSON);

        // HMAC-SHA256 over key id, method, encoded url, timestamp, nonce and body hash
        String unsignatureString = accessKeyId + requestHttpMethod + requestUrlEncoded + requestTimestamp + requestNonce + requestContentHash;
        String signature = UtilityCommon.hmacSha256Algorithm(accessSecretKey, unsignatureString);
        String accessAuthSchema = "kplus";

        HashMap<String, String> hashMapHeaderKeyValue = new HashMap<>();
        // The header reads "kplus <keyId>:<signature>:<nonce>:<timestamp>". The nonce and
        // timestamp sent here must be the exact values that were signed above.
        String authorizationHeaderValue = accessAuthSchema + " "
                + accessKeyId
                + ":"
                + signature
                + ":"
                + requestNonce
                + ":"
                + requestTimestamp;
        hashMapHeaderKeyValue.put("Authorization", authorizationHeaderValue);

        // Sent as text/plain because the body is the encrypted string, not JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), requestContentJSON);

        post(url, requestBody, callback, hashMapHeaderKeyValue);

    }

    /**
     * The form is built from validateToken when it is non-null, otherwise from authentication.
     */
    public void validateToken(RestCallback restCallback, Authentication authentication, ValidateTokenResponse validateToken) {
        RequestBody requestBody = getRequestBodyValidateToken(authentication, validateToken);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        urlBuilder.append(VALIDATE_TOKEN_URL);

        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(urlBuilder.toString());
        post(urlBuilder.toString(), requestBody, restCallback, hashMapHeaderKeyValue);
    }

    /**
     * A fingerprint URL from the main configuration section overrides the default, and the headers
     * are computed for whichever URL is chosen.
     */
    public void getFingerPrintInfo(Callback callback) {
        String url = FINGERPRINT_URL;

        GetAppConfigDirect appConfigDirect = SessionManager.getInstance().getAppConfigDirect();
        String urlChannelFP = appConfigDirect.getMain().getFingerPrintUrl();
        if(urlChannelFP != null) {
            url = urlChannelFP;
        }

        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);
        get(url, callback, hashMapHeaderKeyValue);
    }

    /**
     * Builds BASE_URL + the configured channels path. The query starts with SessionId only for a
     * logged-in user and always ends with language.
     */
    public void getChannels(Callback callback) {
        GetAppConfigDirect appConfigDirect = SessionManager.getInstance().getAppConfigDirect();

        String sessionId = null;
        String channelsUrl = appConfigDirect.getAndroid().getUrls().getChannelsUrl();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        urlBuilder.append(channelsUrl);

        // Example: logged in with session "abc" gives "...?SessionId=abc&language=<lang>", while
        // logged out gives "...?language=<lang>". The session id goes in without URL encoding, and
        // the validated-token response must be present whenever isUserLoggedIn is true.
        if(SessionManager.getInstance().isUserLoggedIn()) {
            sessionId = SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId();
            urlBuilder.append("?");
            urlBuilder.append("SessionId");
            urlBuilder.append("=");
            urlBuilder.append(sessionId);
            urlBuilder.append("&");
        }else {
            urlBuilder.append("?");
        }

        urlBuilder.append("language");
        urlBuilder.append("=");
        urlBuilder.append(UtilityCommon.getApiLanguageParamValue());

        String url=urlBuilder.toString();

        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);
        get(url, callback, hashMapHeaderKeyValue);
    }

    /**
     * The configured guide URL is used as is when absolute, otherwise it is taken as relative to
     * BASE_URL. The query from getProgramGuideRequestUrl is appended after that.
     */
    public void getProgramGuide(Callback callback, String startDateTime, String startWithinMinutes, String channelIds, String requestTime) {
        GetAppConfigDirect appConfigDirect = SessionManager.getInstance().getAppConfigDirect();
        String url = appConfigDirect.getAndroid().getUrls().getProgramGuideUrlCdn();
        // A value starting with "https" also passes this test, since it begins with "http". A
        // relative value such as "Guide/Get" becomes BASE_URL + "Guide/Get".
        if(!url.startsWith("http")) {
            url = BASE_URL + appConfigDirect.getAndroid().getUrls().getProgramGuideUrlCdn();
        }
        url = url.concat(getProgramGuideRequestUrl(startDateTime, startWithinMinutes, channelIds, requestTime));

        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);
        // Put after the common headers so a cached copy in restClientCache counts as stale and is
        // checked with the server before use.
        hashMapHeaderKeyValue.put("Cache-Control", "max-age=0");
        get(url, callback, hashMapHeaderKeyValue);
    }

    /**
     * Posts one content id at full size. FormBody URL-encodes these values, unlike the hand-built
     * query strings elsewhere in this class.
     */
    public void getContent(Callback callback, String contentId) {
        FormBody.Builder formEncodingBuilder = new FormBody.Builder()
                .add("contentIds", contentId)
                .add("size", "full")
                .add("filterEntitlements", "OFF")
                .add("language", UtilityCommon.getApiLanguageParamValue());
        RequestBody requestBody = formEncodingBuilder.build();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        urlBuilder.append("Content/GetContent");
        String url = urlBuilder.toString();
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);

        post(url, requestBody, callback, hashMapHeaderKeyValue);
    }

    /**
     * GET with channelId, deviceClass=mobile and language appended unencoded, so channelId goes
     * into the URL exactly as given.
     */
    public void getChannelDetail(Callback callback, String channelId) {
        GetAppConfigDirect appConfigDirect = SessionManager.getInstance().getAppConfigDirect();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        urlBuilder.append(appConfigDirect.getAndroid().getUrls().getChannelDetailsUrl());

        urlBuilder.append("?");
        urlBuilder.append("channelId");
        urlBuilder.append("=");
        urlBuilder.append(channelId);
        urlBuilder.append("&");
        urlBuilder.append("deviceClass");
        urlBuilder.append("=");
        urlBuilder.append("mobile");
        urlBuilder.append("&");
        urlBuilder.append("language");
        urlBuilder.append("=");
        urlBuilder.append(UtilityCommon.getApiLanguageParamValue());

        String url = urlBuilder.toString();
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(url);

        get(url, callback, hashMapHeaderKeyValue);
    }

    /**
     * Each passcode call posts a hand-built urlencoded body from getRequestBody to its fixed path.
     * This one sends only the device and subscriber fields, with DeviceId.
     */
    public void getPasscode(Callback callback) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                getRequestBody(true, null, null, null));
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(BASE_URL + GET_PASSCODE_URL);
        post(BASE_URL + GET_PASSCODE_URL, requestBody, callback, hashMapHeaderKeyValue);
    }

    /**
     * Sends newPasscode and password but no old passcode.
     */
    public void registerPasscode(Callback callback, String newPasscode, String password) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                getRequestBody(true, null, newPasscode, password));
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(BASE_URL + REGISTER_PASSCODE_URL);
        post(BASE_URL + REGISTER_PASSCODE_URL, requestBody, callback, hashMapHeaderKeyValue);
    }

    /**
     * Sends the old and new passcode but no password.
     */
    public void updatePasscode(Callback callback, String oldPassocde, String newPasscode) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                getRequestBody(true, oldPassocde, newPasscode, null));
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(BASE_URL + UPDATE_PASSCODE_URL);
        post(BASE_URL + UPDATE_PASSCODE_URL, requestBody, callback, hashMapHeaderKeyValue);
    }

    /**
     * The only passcode call that leaves DeviceId out of the body.
     */
    public void lockPasscode(Callback callback) {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                getRequestBody(false, null, null, null));
        Map<String,String> hashMapHeaderKeyValue = UtilityCommon.requestCommonParams(BASE_URL + LOCK_PASSCODE_URL);
        post(BASE_URL + LOCK_PASSCODE_URL, requestBody, callback, hashMapHeaderKeyValue);
    }

    /**
     * Passcode and password values are URL encoded; the other values are appended as they are.
     */
    private String getRequestBody(Boolean isToShowDeviceIdInRequestBody, String oldPassocde, String newPasscode, String password) {
        // The IP comes from shared preferences here, not from the access key response as in
        // authentication. The validated-token response must be present in SessionManager, since
        // the subscriber id is read from it.
        String ipAddress = UtilitySharedPreference.getClientIp();
        UserData userData = SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData();

        StringBuilder builder = new StringBuilder();
        // Callers in this class pass true or false; a null Boolean would throw
        // NullPointerException when unboxed here.
        if (isToShowDeviceIdInRequestBody) {
            builder.append("DeviceId").append("=").append(UtilitySharedPreference.getDeviceId());
            builder.append("&");
        }
        // Field order is DeviceId (optional), DeviceBrand, DeviceType, OsVersion, SubscriberId,
        // IpAddress, then any passcode fields. Each later optional field adds its own leading "&".
        builder.append("DeviceBrand").append("=").append(UtilityCommon.getDeviceBrand());
        builder.append("&");
        builder.append("DeviceType").append("=").append("mobile");
        builder.append("&");
        builder.append("OsVersion").append("=").append(Build.VERSION.RELEASE);
        builder.append("&");
        builder.append("SubscriberId").append("=").append(userData.getSubscriberId());
        builder.append("&");
        builder.append("IpAddress").append("=").append(ipAddress);
        // Example: updatePasscode with "12 3" and "456" ends the body with
        // "&oldPasscode=12%203&newPasscode=456".
        if (oldPassocde != null) {
            builder.append("&");
            builder.append("oldPasscode").append("=").append(Uri.encode(oldPassocde));
        }
        if (newPasscode != null) {
            builder.append("&");
            builder.append("newPasscode").append("=").append(Uri.encode(newPasscode));
        }
        if (password != null) {
            builder.append("&");
            builder.append("password").append("=").append(Uri.encode(password));
        }

        return builder.toString();
    }

    /**
     * GET to BASE_URL alone. The null header map makes the base class skip its header loop.
     */
    public void pingServer(Callback callback) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL);
        get(urlBuilder.toString(), callback, null);
    }

    //region Private Functions
    private RequestBody getRequestBodyValidateToken(Authentication authentication, ValidateTokenResponse validateToken) {
        // Every value comes from validateToken when it is non-null, otherwise from authentication.
        // Authentication's MustRevalidate and ExpirationDate are turned into text with +"".
        String technicalOffer = null;

        String authToken = (validateToken != null) ? validateToken.getBBSData().getAuthToken() : authentication.getAuthToken();
        String subscriberId = (validateToken != null) ? validateToken.getBBSData().getUserData().getSubscriberId() : authentication.getUserData().getSubscriberId();
        String mustRevalidate = (validateToken != null) ? validateToken.getBBSData().getMustRevalidate() : authentication.getMustRevalidate()+"";
        String expirationDate = (validateToken != null) ? validateToken.getBBSData().getExpirationDate() : authentication.getExpirationDate()+"";

        UserData userDataObj = (validateToken != null) ? validateToken.getBBSData().getUserData() : authentication.getUserData();

        Gson gson = new Gson();
        // The technical offer is sent as one form field holding Gson JSON text.
        technicalOffer = gson.toJson(userDataObj.getTechnicalOffer());

        // Revalidate span in hours, converted to seconds
        String extensionWhenBSSDown = authentication.getRevalidateSpan() * 60L * 60L + "";

        // FormBody URL-encodes each name and value, so these fields need no manual encoding.
        FormBody.Builder formEncodingBuilder = new FormBody.Builder()
                .add("AuthToken", authToken)
                .add("DeviceId", UtilitySharedPreference.getDeviceId())
                .add("DeviceBrand", UtilityCommon.getDeviceBrand())
                .add("DeviceType", "mobile")
                .add("OsVersion", Build.VERSION.RELEASE)
                .add("SubscriberId", subscriberId)
                .add("MustRevalidate", mustRevalidate)
                .add("ExpirationDate", expirationDate)
                .add("TechnicalOffer", technicalOffer)
                .add("ExtensionWhenBSSDown", extensionWhenBSSDown)
                .add("IpAddress", "192.168.0.1");

        return formEncodingBuilder.build();
    }

    /**
     * Returns only the query part, starting with "?", with values unencoded. Example: "A", "60",
     * "1,2", "T" gives
     * "?startDateTime=A&startWithinMinutes=60&channelIds=1,2&language=<lang>&t=T".
     */
    private String getProgramGuideRequestUrl(String startDateTime, String startWithinMinutes, String channelIds, String requestTime) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append("startDateTime")
                .append("=")
                .append(startDateTime);
        builder.append("&");
        builder.append("startWithinMinutes")
                .append("=")
                .append(startWithinMinutes);
        builder.append("&");
        builder.append("channelIds")
                .append("=")
                .append(channelIds);
        builder.append("&");
        builder.append("language")
                .append("=")
                .append(UtilityCommon.getApiLanguageParamValue());
        builder.append("&");
        builder.append("t")
                .append("=")
                .append(requestTime);

        return builder.toString();
    }
    //endregion

}
