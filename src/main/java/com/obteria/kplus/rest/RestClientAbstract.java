/*
 * Holds the OkHttp client and cache that a subclass creates, and turns a URL, optional headers and
 * an optional body into a request queued asynchronously. Both get and post add every header from
 * the map and then pass the request to enqueueCall, which checks connectivity before sending. The
 * subclass must assign okHttpClient before any request, since these helpers use it directly.
 */
package com.obteria.kplus.rest;

import com.obteria.kplus.utility.UtilityCommon;

import java.io.IOException;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

abstract class RestClientAbstract {
    protected static final String TAG = "RestClient";

    static final int REST_CLIENT_CACHE_SIZE_BYTES = 1024 * 1024 * 20; // 20 MegaByte
    static final String REST_CLIENT_CACHE_DIR = "rest-client-cache";
    static final int READ_TIMEOUT_MILLIS = 90 * 1000; //90 seconds
    static final int WRITE_TIMEOUT_MILLIS = 90 * 1000; //90 seconds
    static final int CONNECT_TIMEOUT_MILLIS = 90 * 1000; //90 seconds

    OkHttpClient okHttpClient;
    Cache restClientCache;

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    protected void get(String url, Callback callback, Map<String, String> hashMapHeaderKeyValue) {
        Request.Builder requestBuilder = new Request.Builder().url(url);

        if(hashMapHeaderKeyValue != null) {
            for (Map.Entry<String, String> entry : hashMapHeaderKeyValue.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = requestBuilder.build();
        enqueueCall(request, callback);
    }

    protected void post(String url, RequestBody body, Callback callback, Map<String, String> hashMapHeaderKeyValue) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(body);

        if(hashMapHeaderKeyValue != null) {
            for (Map.Entry<String, String> entry : hashMapHeaderKeyValue.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = requestBuilder.build();
        // Bodies carry passwords and tokens, so only the url is logged
        UtilityCommon.log(TAG, request.url().toString());
        enqueueCall(request, callback);
    }

    protected void enqueueCall(Request request, Callback callback) {
        // A request with a null callback is sent even when offline, as nothing would receive a
        // failure. With a callback and no network, onFailure runs at once on the calling thread
        // with NoConnectivityException, and the request is never executed.
        if(UtilityCommon.isNetworkOnline() || callback == null) {
            Call call = okHttpClient.newCall(request);
            call.enqueue(callback != null ? callback : new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Closing the body frees the connection when no caller reads the response.
                    response.body().close();
                }
            });
        } else {
            // A new, unexecuted Call is made only so that onFailure receives a Call for this
            // request.
            callback.onFailure(okHttpClient.newCall(request), new NoConnectivityException());
        }
    }
}
