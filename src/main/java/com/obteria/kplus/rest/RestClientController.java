/*
 * Sends the app's REST calls through lazily created shared clients and turns each outcome into a
 * BaseResponse subclass posted on the Otto bus from the main thread. Each public call method gets
 * a callback from getCallBack, holding the expected response class, the caller's tag and an API
 * name. It hands that callback to RestClient or, for the heartbeat, to the one-request-at-a-time
 * RestClientSingleThread. The callback parses the body, decides success from the error code and
 * service error, and maps failures to a description, a negative error code and a ModelError,
 * reporting them to analytics. Server time from each response's Date header is stored in
 * SessionManager, and its time-sync flag can turn any response into an error.
 */
package com.obteria.kplus.rest;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.obteria.kplus.R;
import com.obteria.kplus.analytics.GoogleAnalyticsManager;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.BaseResponse;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.get.access.key.GetAccessKey;
import com.obteria.kplus.model.api.get.app.config.direct.GetAppConfigDirect;
import com.obteria.kplus.model.api.get.channels.GetChannels;
import com.obteria.kplus.model.api.get.channels.details.GetChannelsDetails;
import com.obteria.kplus.model.api.get.content.GetContent;
import com.obteria.kplus.model.api.get.fingerPrint.FingerPrintResponse;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.model.api.get.passcode.LockPasscode;
import com.obteria.kplus.model.api.get.passcode.Passcode;
import com.obteria.kplus.model.api.get.program.guide.GetProgramGuide;
import com.obteria.kplus.model.api.heartbeat.CSMHeartbeat;
import com.obteria.kplus.model.api.validate.token.ConcurrentStreamInfo;
import com.obteria.kplus.model.api.validate.token.ObteriaSession;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.parser.Parser;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClientController {
    /**
     * Created on first use by getRestClient and then reused by every call except the CSM
     * heartbeat.
     */
    private static RestClient restClient = null;
    /**
     * Created on first use by getSingleThreadedRestClient; only the CSM heartbeat uses it.
     */
    private static RestClientSingleThread restClientSingleThread = null;

    /**
     * Builds the callback shared by all API calls. clz must be a BaseResponse subclass with a
     * no-argument constructor, because the failure path creates it by reflection and the response
     * path parses into it or falls back to reflection. tag is copied onto the result so
     * subscribers can match the event to their request. The API name is read back from the
     * callback itself, so callers set it with setApiName before starting the request.
     */
    public static RestCallback getCallBack(final Object tag,
                                           final Class<?> clz) {
        return new RestCallback() {
            @Override
            public void onFailure(Call request, IOException e) {
                BaseResponse baseResponse = null;
                String analyticsReason = null;
                String apiName = getApiName();
                try {
                    UtilityCommon.printStackTrace(e);
                    baseResponse = (BaseResponse) clz.newInstance();
                    baseResponse.setTag(tag);
                    baseResponse.setApiName(apiName);

                    // No connectivity, a refused connection and an unknown host all get the
                    // generic no-network ModelError. The error code from
                    // findErrorCodeBasedOnException still tells them apart; for example,
                    // UnknownHostException gives -994.
                    if (e instanceof NoConnectivityException ||
                        e instanceof ConnectException ||
                        e instanceof UnknownHostException) {
                        analyticsReason = UtilityCommon.getStringValue(R.string.no_internet_connectivity);
                        baseResponse.setDescription(UtilityCommon.getStringValue(R.string.no_internet_connectivity));
                        baseResponse.setErrorCode(RestClientController.findErrorCodeBasedOnException(e));
                        final ModelError inAppError = ModelError.getNoNetworkError();
                        baseResponse.setInAppError(inAppError);
                    }
                    else if (e instanceof SocketTimeoutException) {
                        analyticsReason = "Request Time out";
                        baseResponse.setDescription(UtilityCommon.getStringValue(R.string.no_internet_connectivity));
                        baseResponse.setErrorCode(RestClientController.findErrorCodeBasedOnException(e));
                        final ModelError inAppError = new ModelError("APP", "103");
                        baseResponse.setInAppError(inAppError);
                    }
                    else {
                        if (e != null) {
                            analyticsReason = e.getMessage();

                        }
                        baseResponse.setDescription(UtilityCommon.getStringValue(R.string.no_internet_connectivity));
                        baseResponse.setErrorCode(RestClientController.findErrorCodeBasedOnException(e));
                        final ModelError inAppError = ModelError.getNoNetworkError();
                        baseResponse.setInAppError(inAppError);
                    }

                } catch (Exception ex) {
                    UtilityCommon.printStackTrace(ex);
                }
                // Analytics is sent only when a reason was found and the callback had an API name;
                // the event is posted either way.
                if (analyticsReason != null && apiName != null) {
                    GoogleAnalyticsManager.trackRestAPIError(apiName, analyticsReason);
                }
                RestClientController.postOttoEvent(baseResponse);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The Date header is stored as server time before the sync flag is read. That
                // single reading then decides both the parsed branch and the fallback branch
                // below.
                String dateString = response.header("Date");
                updateServerTime(dateString);
                boolean isTimeSync = SessionManager.getInstance().isTimeSync();

                BaseResponse baseResponse = null;
                Exception occuredException = null;
                String analyticsDescription = null;
                String apiName = getApiName();
                try {
                    // A malformed body leaves baseResponse null and sends control to the fallback
                    // branch. There a JSON syntax error becomes internal error -998 and an I/O
                    // error becomes a no-network error.
                    baseResponse = (BaseResponse) Parser.parse(response, clz);
                } catch (JsonSyntaxException ex) {
                    UtilityCommon.printStackTrace(ex);
                    try {
                        // The analytics text for a parse failure names the request path. If
                        // building it throws, the HTTP status and the exception message are used
                        // instead.
                        analyticsDescription = "Response Parse: " + call.request().url().uri().getPath();
                    } catch (RuntimeException e) {
                        UtilityCommon.printStackTrace(e);
                        analyticsDescription = response.code() + " : " + e.getMessage();
                    }

                } catch (IOException e) {
                    UtilityCommon.printStackTrace(e);
                    occuredException = e;
                    analyticsDescription = response.code() + " : " + e.getMessage();
                }
                if (baseResponse != null) {
                    baseResponse.setApiName(apiName);
                    baseResponse.setTag(tag);
                    boolean isSuccess = false;
                    // Because && binds tighter than ||, this reads: the code is neither -1 nor 0,
                    // or a service error is present. So code 0 with no service error is a success,
                    // code 401 is a failure, and code -1 with a service error is a failure.
                    if (baseResponse.getErrorCode() != -1 && baseResponse.getErrorCode() != 0 || baseResponse.getServiceError() != null) {
                        isSuccess = false;
                    } else {
                        isSuccess = true;
                    }
                    // An unsynchronised clock overrides the server result: even a successful body
                    // is rewritten to error -999 with in-app error APP 104.
                    if (!isTimeSync) {
                        updateForTimeNotSync(baseResponse);
                        analyticsDescription = baseResponse.getErrorCode() + " : Time is not sync.";
                    } else if (isSuccess) {
                        baseResponse.setStatus(true);
                        // The Set-Cookie header is copied only on success and only into a
                        // CSMHeartbeat response; other response types ignore it.
                        String cookieValue = response.header("Set-Cookie");
                        if (cookieValue != null) {
                            // Add conditional check to handle CSM Heartbeat call
                            BaseResponse tmpResponse = baseResponse;
                            if (tmpResponse instanceof CSMHeartbeat) {
                                ((CSMHeartbeat) tmpResponse).setCookieValue(cookieValue);
                            }
                        }
                    } else if (baseResponse.getErrorCode() != -1 && baseResponse.getErrorCode() != 0) {
                        analyticsDescription = baseResponse.getErrorCode() + " : " + baseResponse.getDescription();
                        try {
                            JSONObject jsonObject = new JSONObject(baseResponse.getDescription());
                            if (jsonObject.has("error") && jsonObject.getString("error").startsWith("PC")) {
                                baseResponse.setDescription(UtilityCommon.getStringValue(R.string.general_error_msg));
                                baseResponse.setInAppError(new ModelError("PC", UtilityCommon.extractIntFromString(jsonObject.getString("error")) + ""));
                            } else if (baseResponse.getErrorCode() != 1220) {
                                baseResponse.setDescription(UtilityCommon.getStringValue(R.string.general_error_msg));
                                baseResponse.setInAppError(new ModelError("APP", baseResponse.getErrorCode() + ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            baseResponse.setDescription(UtilityCommon.getStringValue(R.string.general_error_msg));
                            baseResponse.setInAppError(new ModelError("APP", baseResponse.getErrorCode() + ""));
                        }
                    } else {
                        // Reached when the code is -1 or 0 but the response still failed the check
                        // above, which means a service error is present. It is passed on as an SMS
                        // in-app error.
                        analyticsDescription = baseResponse.getDescription();
                        if(baseResponse.getServiceError() == null) {
                            baseResponse.setDescription(UtilityCommon.getStringValue(R.string.general_error_msg));
                            baseResponse.setInAppError(new ModelError("APP", response.code() + ""));
                        }else {
                            baseResponse.setInAppError(new ModelError("SMS", baseResponse.getServiceError()));
                        }
                    }
                } else {
                    // No body was parsed, so a fresh instance is created for the error event. Time
                    // sync again takes priority over the parse outcome.
                    baseResponse = getResponseInstanceInError(clz, tag);
                    baseResponse.setApiName(apiName);
                    if (!isTimeSync) {
                        updateForTimeNotSync(baseResponse);
                        analyticsDescription = baseResponse.getErrorCode() + " : Time is not sync.";
                    } else if (occuredException != null) {
                        baseResponse.setDescription(UtilityCommon.getStringValue(R.string.no_internet_connectivity));
                        baseResponse.setErrorCode(RestClientController.findErrorCodeBasedOnException(occuredException));
                        final ModelError inAppError = ModelError.getNoNetworkError();
                        baseResponse.setInAppError(inAppError);

                    } else {
                        // A malformed JSON body ends up here as internal error -998.
                        updateForInternalError(baseResponse);
                    }
                }
                // The event is posted before analytics is sent, and postOttoEvent defers delivery
                // to the main thread.
                postOttoEvent(baseResponse);
                if (analyticsDescription != null && apiName != null) {
                    GoogleAnalyticsManager.trackRestAPIError(apiName, analyticsDescription);
                }
            }
        };
    }

    private static void updateServerTime(String dateString) {
        if (dateString != null) {
            try {
                // Date.parse reads an HTTP date such as the RFC 1123 form into epoch milliseconds.
                // A missing header leaves server time unchanged, and an unparsable one is only
                // logged.
                long timeStamp = Date.parse(dateString);
                SessionManager.getInstance().setServerTimeMillis(timeStamp);
            } catch (Exception e) {
                UtilityCommon.printStackTrace(e);
            }
        }
    }

    /**
     * Creates an empty response of clz with the tag set, for use in error events. It returns null
     * if reflection fails.
     */
    private static BaseResponse getResponseInstanceInError(Class<?> clz, Object tag) {
        BaseResponse baseResponse = null;
        try {
            baseResponse = (BaseResponse) clz.newInstance();
            baseResponse.setTag(tag);
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
        }
        return baseResponse;
    }

    /**
     * Marks a response as a clock-sync failure: error code -999, the time-sync message and APP
     * 104. Any server code and description are overwritten.
     */
    private static void updateForTimeNotSync(BaseResponse baseResponse) {
        baseResponse.setErrorCode(-999);
        baseResponse.setDescription(UtilityCommon.getStringValue(R.string.error_time_sync));
        final ModelError inAppError = new ModelError("APP", "104");
        baseResponse.setInAppError(inAppError);
    }

    /**
     * Marks a response as an internal error: code -998, the general message and general error 102.
     * A null response is ignored.
     */
    private static void updateForInternalError(BaseResponse baseResponse) {
        if (baseResponse != null) {
            baseResponse.setErrorCode(-998);
            baseResponse.setDescription(UtilityCommon.getStringValue(R.string.general_error_msg));
            final ModelError inAppError = ModelError.getGeneralError("102");
            baseResponse.setInAppError(inAppError);
        }
    }

    private static void postOttoEvent(final BaseResponse baseResponse) {
        // OkHttp runs its async callbacks on background threads. Posting through a main-looper
        // Handler makes subscribers receive the event on the main thread, after the main thread's
        // current work.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                OttoBusManager.getInstance().postEvent(baseResponse);
            }
        });
    }

    private static RestClient getRestClient() {
        if (restClient == null) {
            restClient = new RestClient();
        }
        return restClient;
    }

    /**
     * In certain condition like CSM Heartbeat call - we should not concurrently process any request. Only single
     * request has to be processed.
     * This restClient will be entertaining single request and will add to queue for any concurrent request even if
     * its different requests to same/different hosts
     *
     * @return single threaded restClient instance
     */
    private static RestClientSingleThread getSingleThreadedRestClient() {
        if (restClientSingleThread == null) {
            restClientSingleThread = new RestClientSingleThread();
        }
        return restClientSingleThread;
    }

    /**
     * Used when starting a call throws, so subscribers still receive a response with the expected
     * class and tag, marked as internal error -998. Nothing is posted if the class cannot be
     * instantiated.
     */
    private static void postHandledInternalError(Class<?> clz, Object tag) {
        final BaseResponse baseResponse = getResponseInstanceInError(clz, tag);
        if (baseResponse != null) {
            updateForInternalError(baseResponse);
            postOttoEvent(baseResponse);
        }
    }

    // below methods should only be called to invoke REST APIs
    public static void getApplicationConfigurationDirect(Object tag) {
        // Each call method below follows the same pattern. The callback fixes the response class
        // and API name, and any exception thrown while starting the request is logged and turned
        // into an internal-error event, so the caller still gets a response.
        try {
            RestCallback restCallback = getCallBack(tag, GetAppConfigDirect.class);
            restCallback.setApiName("Configuration");
            getRestClient().getApplicationConfigurationDirect(restCallback);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetAppConfigDirect.class, tag);
        }
    }

    public static void getAccessKey(Object tag) {
        try {
            RestCallback restCallback = getCallBack(tag, GetAccessKey.class);
            restCallback.setApiName("Access Key");
            getRestClient().getAccessKey(restCallback);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetAccessKey.class, tag);
        }
    }

    public static void authentication(Object tag, String username, String password) {
        try {
            RestCallback restCallback = getCallBack(tag, Authentication.class);
            restCallback.setApiName("User Authentication");
            getRestClient().authentication(restCallback, username, password);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(Authentication.class, tag);
        }
    }

    public static void validateToken(Object tag, Authentication authentication, ValidateTokenResponse currentValidateTokenResponse) {
        try {
            // A missing auth token is thrown as IllegalArgumentException only to reach the catch
            // below. The caller then receives an internal-error ValidateTokenResponse and no
            // request is made.
            if (authentication == null || authentication.getAuthToken() == null) {
                throw new IllegalArgumentException("valid authToken is required.");
            }
            RestCallback restCallback = getCallBack(tag, ValidateTokenResponse.class);
            restCallback.setApiName("Validate Token");
            getRestClient().validateToken(restCallback, authentication, currentValidateTokenResponse);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(ValidateTokenResponse.class, tag);
        }
    }

    public static void getFingerPrintInfo(Object tag) {
        try {
            RestCallback restCallback = getCallBack(tag, FingerPrintResponse.class);
            restCallback.setApiName("FingerPrint");
            getRestClient().getFingerPrintInfo(restCallback);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(FingerPrintResponse.class, tag);
        }
    }

    public static void getChannels(Object tag) {
        try {
            RestCallback restCallback = getCallBack(tag, GetChannels.class);
            restCallback.setApiName("EPG Channels");
            getRestClient().getChannels(restCallback);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetChannels.class, tag);
        }
    }

    public static void getProgramGuide(Object tag, long reqTime, int duration, String catgryIds) {
        try {
            // Two times are sent: the current time after
            // getRoundedTimeValueForProgramGuideRequest, and the requested start reqTime. Both are
            // converted to the UTC string form the program guide request uses. The duration goes
            // as its decimal string, so 180 becomes "180".
            Calendar calMaxTime = Calendar.getInstance();
            String requestRoundedTime = UtilityCommon.convertDateTimeStringToUTCDateTimeStringForProgramGuideRequest(
                    UtilityCommon.getRoundedTimeValueForProgramGuideRequest(calMaxTime.getTimeInMillis()));
            String reqTimeStr = UtilityCommon.convertDateTimeStringToUTCDateTimeStringForProgramGuideRequest(reqTime);
            String durationStr = duration + "";
            RestCallback restCallback = getCallBack(tag, GetProgramGuide.class);
            restCallback.setApiName("EPG Program Guide");
            getRestClient().getProgramGuide(restCallback, reqTimeStr, durationStr, catgryIds, requestRoundedTime);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetProgramGuide.class, tag);
        }
    }

    public static void getContent(Object tag, String contentId) {
        try {
            RestCallback restCallback = getCallBack(tag, GetContent.class);
            restCallback.setApiName("Program Detail");
            getRestClient().getContent(restCallback, contentId);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetContent.class, tag);
        }
    }

    public static void getChannelDetail(Object tag, String channelId) {
        try {
            RestCallback restCallback = getCallBack(tag, GetChannelsDetails.class);
            restCallback.setApiName("Channel Detail");
            getRestClient().getChannelDetail(restCallback, channelId);

        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetChannelsDetails.class, tag);
        }
    }

    public static void getPasscode(Object tag) {
        try {
            RestCallback restCallback = getCallBack(tag, GetPasscode.class);
            restCallback.setApiName("Get Passcode");
            getRestClient().getPasscode(restCallback);
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(GetPasscode.class, tag);
        }
    }

    public static void registerPasscode(Object tag, String username, String password) {
        try {
            RestCallback restCallback = getCallBack(tag, Passcode.class);
            restCallback.setApiName("Register Passcode");
            getRestClient().registerPasscode(restCallback, username, password);
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(Passcode.class, tag);
        }
    }

    public static void updatePasscode(Object tag, String old_passcode, String new_passcode) {
        try {
            RestCallback restCallback = getCallBack(tag, Passcode.class);
            restCallback.setApiName("Update Passcode");
            getRestClient().updatePasscode(restCallback, old_passcode, new_passcode);
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(Passcode.class, tag);
        }
    }

    public static void lockPasscode(Object tag) {
        try {
            RestCallback restCallback = getCallBack(tag, LockPasscode.class);
            restCallback.setApiName("Update Passcode");
            getRestClient().lockPasscode(restCallback);
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(Passcode.class, tag);
        }
    }

    public static void CSMHeartbeatCall(Object tag, String contentId, String status, String cookieValue) {
        try {
            SessionManager sessionManager = SessionManager.getInstance();
            // A heartbeat is sent only for a logged-in user; otherwise nothing is sent and no
            // event is posted. The stream URL, session token and nonce come from the stored token
            // validation. A missing session or stream info throws and ends up as an internal-error
            // CSMHeartbeat event.
            if (sessionManager.isUserLoggedIn()) {
                ValidateTokenResponse validateTokenResponse =
                        sessionManager.getValidateTokenResponse();
                ObteriaSession obteriaSession = validateTokenResponse.getObteriaSession();
                ConcurrentStreamInfo concurrentStreamInfo =
                        obteriaSession.getConcurrentStreamInfo();
                RestCallback restCallback = getCallBack(tag, CSMHeartbeat.class);
                restCallback.setApiName("CSM Heartbeat");
                // Sent through the single-request client, so heartbeats queued on it run one at a
                // time.
                getSingleThreadedRestClient().CSMHeartbeatCall(restCallback, contentId, status, cookieValue,
                        concurrentStreamInfo);
            }
        } catch (Exception e) {
            UtilityCommon.printStackTrace(e);
            postHandledInternalError(CSMHeartbeat.class, tag);
        }
    }

    // Pings the server and updates the server time from the response "Date" header. The response
    // is closed once the callback has had it.
    public static void pingServer(final Callback callback) {
        try {
            getRestClient().pingServer(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String dateString = response.header("Date");
                    updateServerTime(dateString);
                    try {
                        if (callback != null) {
                            // The caller's onResponse runs before the finally closes the response,
                            // so it must read the body inside the callback. With a null callback,
                            // the server time is still updated.
                            callback.onResponse(call, response);
                        }
                    } finally {
                        response.close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onFailure(call, e);
                    }
                }
            });
        } catch (Exception e) {
            // If starting the ping throws, the exception is only logged and the caller's callback
            // is never invoked.
            UtilityCommon.printStackTrace(e);
        }
    }

    /**
     * Maps network exceptions to negative codes: -996 for ConnectException, -994 for
     * UnknownHostException and -995 for SocketTimeoutException. NoConnectivityException, null and
     * any other exception give -997; for example, a plain IOException from reading a body gives
     * -997.
     */
    private static int findErrorCodeBasedOnException(Exception exception) {
        int errorCode = -997;
        if (exception != null) {
            if (exception instanceof NoConnectivityException) {
                errorCode = -997;
            } else if (exception instanceof ConnectException) {
                errorCode = -996;
            } else if (exception instanceof UnknownHostException) {
                errorCode = -994;
            } else if (exception instanceof SocketTimeoutException) {
                errorCode = -995;
            }
        }
        return errorCode;
    }
}
