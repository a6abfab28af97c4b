/*
 * Provides an OkHttp client that runs only one request at a time, used to post CSM heartbeats. The
 * constructor configures the inherited okHttpClient with a 20 MiB disk cache and 90-second
 * timeouts, and caps its dispatcher at one request. CSMHeartbeatCall builds the JSON body and URL
 * from the stream info and passes them, with an optional Cookie header, to the inherited post
 * method.
 */
package com.obteria.kplus.rest;

import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.model.api.validate.token.ConcurrentStreamInfo;
import com.obteria.kplus.utility.UtilityCommon;
import com.obteria.kplus.utility.UtilitySharedPreference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This specially requirement class for CSM Heartbeat call. Where we only should send single
 * request to server.
 */
public class RestClientSingleThread extends RestClientAbstract {

    /**
     * Package-private, so only code in this package can create an instance.
     */
    RestClientSingleThread() {
        File cacheDirectory = new File(ApplicationKPlus.getContext().getCacheDir(), "rest-client-cache");
        long cacheSize = 20 * 1024 * 1024; // 20 MiB
        restClientCache = new Cache(cacheDirectory, cacheSize);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.cache(restClientCache)
                .readTimeout(90000L, TimeUnit.MILLISECONDS)
                .writeTimeout(90000L, TimeUnit.MILLISECONDS)
                .connectTimeout(90000L, TimeUnit.MILLISECONDS);

        // Http logging interceptor, with logging turned off
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        okHttpClient = httpClientBuilder.build();
        // With both limits at 1, further async calls wait in the dispatcher's queue until the
        // running call finishes, whatever host they target.
        okHttpClient.dispatcher().setMaxRequests(1);
        okHttpClient.dispatcher().setMaxRequestsPerHost(1);
    }

    public void CSMHeartbeatCall(Callback callback, String contentId, String status, String cookieValue,  ConcurrentStreamInfo concurrentStreamInfo) {
        String urlPath = concurrentStreamInfo.getUrl();
        String obteriaDeviceId = UtilitySharedPreference.getDeviceId();
        String sessionToken = concurrentStreamInfo.getSessionToken();
        String nonce = concurrentStreamInfo.getNonce();

        // Builds {"heartbeat":{nonce, contentId, status, sessionToken}}. org.json's put drops a
        // key whose value is null, and a JSONException is only logged, so the body holds whatever
        // was built before it.
        JSONObject contentJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nonce", nonce);
            jsonObject.put("contentId", contentId);
            jsonObject.put("status", status);
            jsonObject.put("sessionToken", sessionToken);
            contentJsonObject.put("heartbeat", jsonObject);
        } catch (JSONException e) {
            UtilityCommon.printStackTrace(e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), contentJsonObject.toString());
        // The device id is appended directly to the stream URL with no separator, so the
        // server-provided URL must end where the id belongs.
        String finalPostUrl = new StringBuilder(urlPath).append(obteriaDeviceId).toString();
        Map<String, String> header = new HashMap<>();
        if (cookieValue != null && !cookieValue.isEmpty()){
            // The stored cookie is sent back in the Cookie header, and is omitted when null or empty.
            header.put("Cookie", cookieValue);
        }

        post(finalPostUrl, body, callback, header);
    }
}
