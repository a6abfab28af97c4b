/*
 * A single process-wide instance repeatedly calls the fingerprint API on the main thread and acts
 * on each response for a logged-in user. startTimer schedules timerRunnable, which sends a request
 * and reposts itself every tickDurationMillis until stopTimer. The instance is registered on the
 * Otto bus only while the timer runs. A response with a newer key date triggers a silent token
 * validation. Otherwise, if the user's subscriber id appears in the response's list, the session
 * is cleared and a force-logout event is posted and tracked; if not, the response is stored and a
 * notification event is posted.
 */
package com.obteria.kplus.utility;

import android.os.Handler;
import android.os.Looper;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.get.fingerPrint.FingerPrintResponse;
import com.obteria.kplus.model.api.validate.token.BBSData;
import com.obteria.kplus.otto.FingerPrintNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

/**
 * Timer that periodically makes a finger print api call silently.
 */
public class FingerPrintTimer {

    private static final String TAG = "FingerPrintTimer";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FingerPrintTimer instance;
    /**
     * Starts as true; startTimer checks it, and the runnable reads it before each request.
     */
    private boolean isTimerStopped = true;
    /**
     * Bound to the main looper, so every tick and request starts on the main thread.
     */
    private Handler handler;
    private long tickDurationMillis;
    private String fingerPrintRequestTag;

    private FingerPrintTimer() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static FingerPrintTimer getInstance() {
        if (instance == null) {
            instance = new FingerPrintTimer();
        }
        return instance;
    }


    /**
     * Starts timer and it will make a silent call to fetch details of subscriber(s).
     * @param tickDurationMillis It is the timer duration after which finger print api will be called in a loop.
     */
    public void startTimer(long tickDurationMillis) {
        // A call made while the timer is running is ignored, so a new duration takes effect only
        // after stopTimer.
        if (isTimerStopped) {
            // Here the timer is already stopped, so this only removes any pending run; it does not
            // unregister.
            stopTimer();
            UtilityCommon.log(TAG, "startTimer : " + tickDurationMillis);
            isTimerStopped = false;
            this.tickDurationMillis = tickDurationMillis;
            // Posted without delay, so the first request goes out on the next pass of the main
            // loop.
            handler.post(timerRunnable);
            // Register for responses
            OttoBusManager.getInstance().register(this);
        }
    }

    /**
     * Starts timer and it will make a silent call to fetch details of subscriber(s).
     * @param tickDurationMillis It is the timer duration after which finger print api will be called in a loop.
     * @param timerStartDelayMillis After starting timer, it will wait to start timer itself for given delay in milliseconds.
     */
    public void startTimer(long tickDurationMillis, long timerStartDelayMillis) {
        if (isTimerStopped) {
            stopTimer();
            UtilityCommon.log(TAG, "startTimer : " + tickDurationMillis);
            isTimerStopped = false;
            this.tickDurationMillis = tickDurationMillis;
            // Same as the overload above, except that the first request waits for
            // timerStartDelayMillis.
            handler.postDelayed(timerRunnable, timerStartDelayMillis);
            // Register for responses
            OttoBusManager.getInstance().register(this);
        }
    }

    public void stopTimer() {
        UtilityCommon.log(TAG, "stopTimer : " + tickDurationMillis);
        // Only startTimer registers, so unregistering is limited to a running timer.
        if (!isTimerStopped) {
            // Unregister only if started.
            OttoBusManager.getInstance().unregister(this);
        }
        isTimerStopped = true;
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTimerStopped) {
                UtilityCommon.log(TAG, "isTimerStopped : return");
            } else {
                fingerPrintSilentCall();
                // The next tick is measured from this send, not from the arrival of the response.
                handler.postDelayed(timerRunnable, tickDurationMillis);
            }
        }
    };

    private void fingerPrintSilentCall() {
        // A new tag on each tick means a late response to an earlier tick is ignored.
        fingerPrintRequestTag = "FingerPrintTimer" + UtilityCommon.currentTimeMillis();
        UtilityCommon.log(TAG, "FingerPrintSilentCall");
        RestClientController.getFingerPrintInfo(fingerPrintRequestTag);
    }

    /**
     * Response of finger print api. If new key is generated then make silent call to validate token and get details of subscriber(s).
     */
    @Subscribe
    public void onFingerPrintSilent(FingerPrintResponse fingerPrintResponse) {
        if ((fingerPrintResponse != null) && (fingerPrintRequestTag != null) &&
                (fingerPrintRequestTag.equals(fingerPrintResponse.getTag()))) {
            UtilityCommon.log(TAG, "onFingerPrintSilent : Response");
            SessionManager sessionManager = SessionManager.getInstance();
            // Responses that arrive while no user is logged in are dropped.
            if (sessionManager.isUserLoggedIn()) {
                BBSData bbsData = sessionManager.getValidateTokenResponse().getBBSData();
                BBSData.FingerPrint fingerPrint = bbsData.getFingerPrint();
                if (fingerPrint != null) {
                    // FP gen date of validate token.
                    long sessionFPGenDate = fingerPrint.getFingerPrintKeyGenDate();
                    // Generation date of silent call response.
                    long keyGenDate = fingerPrintResponse.getKeyDate();
                    // Example: a session key date of 1000 and a response date of 1200 trigger
                    // validation; equal dates of 1000 fall through to the blocked check.
                    if (keyGenDate > sessionFPGenDate) {
                        // New FP generated and received. Make a silent call to validate token to get latest/updated details of subscriber(s).
                        UtilityCommon.log(TAG, "validateToken silent call");
                        validateTokenSilentCall();
                    } else {
                        String subId = bbsData.getUserData().getSubscriberId();
                        // The subscriber's presence in the response's list is what triggers the
                        // forced logout.
                        if (subId != null && fingerPrintResponse.getSubList() != null && fingerPrintResponse.getSubList().contains(subId)) {
                            ModelError modelError = new ModelError("APP", "113", R.string.user_blocked_msg);
                            sendForceLogoutToMoengage(modelError.getFormattedErrorTypeAndCode(), modelError.getDescription());
                            // The session is cleared before the event is posted, so
                            // ForceLogoutEvent handlers find the user already logged out.
                            SessionManager.getInstance().clearUserLoginDetails();
                            OttoBusManager.getInstance().postEvent(new ForceLogoutEvent(modelError.getFormattedErrorMsg()));
                        }
                        else {
                            // Stored before the notification event is posted, so subscribers can
                            // read it from the session.
                            sessionManager.setFingerPrintResponse(fingerPrintResponse);
                            // Finger print notification event.
                            OttoBusManager.getInstance().postEvent(new FingerPrintNotificationEvent());
                        }

                    }
                }
            }
        }
    }

    private void validateTokenSilentCall() {
        SessionManager.getInstance().sendValidateTokenSilentCall();
    }

    private void sendForceLogoutToMoengage(String errorCode, String description) {
        MoengageAnalyticsManager moEngageAnalytics = new MoengageAnalyticsManager();
        PayloadBuilder payloadBuilder = new PayloadBuilder();

        // Add the subscriber id when available.
        if(SessionManager.getInstance()!=null && SessionManager.getInstance().getValidateTokenResponse()!=null && SessionManager.getInstance().getValidateTokenResponse().getBBSData() !=null && SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData() !=null)
            payloadBuilder.putAttrString("SID",SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getSubscriberId());

        payloadBuilder.putAttrString("LOGOUT_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy " +" HH:mm:ss"));
        payloadBuilder.putAttrString("ERROR_CODE",errorCode);
        payloadBuilder.putAttrString("ERROR_DESCRIPTION",description);
        // Sends the FORCE_LOGOUT event with the subscriber id, logout time, error code and
        // description.
        moEngageAnalytics.trackEvent("FORCE_LOGOUT", payloadBuilder);

    }
}
