/*
 * Keeps a logged-in session checked against a locally advanced server clock and revalidates the
 * token silently over REST. startTimer posts timerRunnable on a main-looper Handler. Each tick
 * reposts itself, adds the tick length to the session's server time, and compares that time in
 * seconds with the token's expiry and revalidation stamps. A passed expiry forces logout at once.
 * A passed revalidation stamp calls validateTokenSilentCall, and onValidateTokenSilent then
 * handles only the response whose tag matches the last request. The isTimerStopped and
 * isRevalidationInProgress flags are shared by the tick and the handler: one ends the tick chain,
 * the other holds off tick-driven requests while one is pending.
 */
package com.obteria.kplus.utility;

import android.os.Handler;
import android.os.Looper;

import com.obteria.kplus.R;
import com.obteria.kplus.analytics.MoengageAnalyticsManager;
import com.obteria.kplus.interfaces.Callback;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.authentication.UserData;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.otto.BSSNotificationEvent;
import com.obteria.kplus.otto.ForceLogoutEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 *
 * Validate Timer Class that calls ValidateTokenSilent at the defined Time Period. After getting Response from the service, it is matched with timeStamp sent and
 * response it notified to all Listeners.
 *
 */
public class ValidateTimer {

    /**
     * Gap between ticks, and also the amount added to the session's server time on every tick, so
     * the clock estimate assumes each tick fires on time.
     */
    private long tickDurationMillis;

    /**
     * One-shot listener set by restartTimer, run on the first matching response and then cleared.
     */
    private Callback callback;

    /**
     * Checked at the start of every tick; once it is true the tick returns without reposting,
     * which ends the chain.
     */
    public boolean isTimerStopped = true;

    /**
     * Tag of the latest validate request; a response with any other tag is ignored, so a newer
     * call makes earlier pending responses irrelevant.
     */
    private String validateRequestTag;

    /**
     * While true, ticks still advance the clock but skip the stamp checks, so no duplicate
     * revalidation is sent; start and stop reset it.
     */
    private boolean isRevalidationInProgress = false;

    private static final String TAG = "ValidateTimer";

    /**
     * Responses with this tag still replace the stored token, but they skip notification handling
     * and leave isRevalidationInProgress unchanged.
     */
    public static final String TAG_PING = "TAG_PING";

    /**
     * Bound to the main looper, so ticks and the runnables posted from them run on the main thread
     * whichever thread starts the timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Handler Started for the time specified
     *
     * @param tickDurationMillis
     */
    public void startTimer(long tickDurationMillis) {

        // Removing any queued tick first means two calls to startTimer never leave two
        // self-reposting chains running.
        stopTimer();
        UtilityCommon.log(TAG, "startTimer : " + tickDurationMillis);
        isTimerStopped = false;
        isRevalidationInProgress = false;
        this.tickDurationMillis = tickDurationMillis;
        handler.postDelayed(timerRunnable, tickDurationMillis);

    }

    /**
     * Timer Restarted from first
     *
     * @param tag
     * @param tickDurationMillis
     * @param callback
     */
    public void restartTimer(String tag,long tickDurationMillis,Callback callback) {

        this.callback = callback;
        startTimer(tickDurationMillis);
        // Sends a request right away rather than waiting a full interval for the first tick.
        validateTokenSilentCall(tag);
    }

    /**
     *
     * Timer Stopped and pending ticks removed
     *
     */
    public void stopTimer() {
        UtilityCommon.log(TAG, "stopTimer : " + tickDurationMillis);
        isTimerStopped = true;
        isRevalidationInProgress = false;
        if(handler!= null)
            handler.removeCallbacks(timerRunnable);

    }

    /**
     *
     * Api calls made when the timer runs out, runs continuously for the time in the call
     *
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            // The repost in the else comes before any other work, so the chain keeps going
            // whichever early return below is taken.
            if (isTimerStopped) {
                UtilityCommon.log(TAG, "isTimerStopped : return");
                return;
            } else
                handler.postDelayed(timerRunnable, tickDurationMillis);

            SessionManager sessionManager = SessionManager.getInstance();
            long serverTimeMillis = sessionManager.getServerTimeMillis();

            // For example, a stored 1,700,000,000,000 ms with a 30,000 ms interval becomes
            // 1,700,000,030,000 ms.
            serverTimeMillis = serverTimeMillis + tickDurationMillis;

            sessionManager.setServerTimeMillis(serverTimeMillis);

            if (isRevalidationInProgress) {
                UtilityCommon.log(TAG, "isRevalidationInProgress : return");
                return;
            }
            // Whole seconds for comparison with the token stamps, e.g. 1,700,000,030,000 ms gives
            // 1,700,000,030.
            long serverTimeStamp = serverTimeMillis / 1000;

            ValidateTokenResponse validateTokenResponse = sessionManager.getValidateTokenResponse();
            if (validateTokenResponse != null && SessionManager.getInstance().isTimeSync()) {
                UtilityCommon.log(TAG, "User is logged in");

                // Long.MAX_VALUE is never below the current time, so a stamp that fails to parse
                // never triggers logout or revalidation.
                long mustRevalidate = Long.MAX_VALUE;
                long expirationDate = Long.MAX_VALUE;

                try {
                    // If this parse throws, expirationDate is never parsed and both values stay at
                    // Long.MAX_VALUE.
                    mustRevalidate = Long.parseLong(validateTokenResponse.getBBSData().getMustRevalidate());
                    expirationDate = Long.parseLong(validateTokenResponse.getBBSData().getExpirationDate());
                }
                catch (NumberFormatException ex){
                    UtilityCommon.printStackTrace(ex);
                }

                // Expiry is checked first, so when both stamps have passed the user is logged out
                // rather than revalidated; e.g. expiry 1,700,000,000 against 1,700,000,030 forces
                // logout.
                if (expirationDate < serverTimeStamp)
                {
                    UtilityCommon.log(TAG, "expirationDate < serverTimeSeconds : true");

                    String errorCode = "302";
                    // Analytics run before clearUserLoginDetails, so the subscriber id is read
                    // from the session before it is cleared.
                    sendForceLogoutToMoengage(String.valueOf(errorCode), UtilityCommon.getStringValue(R.string.general_error_msg));
                    SessionManager.getInstance().clearUserLoginDetails();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ModelError modelError = new ModelError("VDT", "302", R.string.general_error_msg);
                            OttoBusManager.getInstance().postEvent(new ForceLogoutEvent(modelError.getFormattedErrorMsg()));
                        }
                    });

                } else if (mustRevalidate < serverTimeStamp) {
                    UtilityCommon.log(TAG, "mustRevalidate < serverTimeSeconds : true");
                    // Set before the call so that ticks firing before the response arrives skip
                    // the checks.
                    isRevalidationInProgress = true;
                    validateTokenSilentCall(null);
                }
            } else if (SessionManager.getInstance().isTimeSync() == false) {

                // Without time sync no stamps are compared and a ping is sent, whether or not a
                // token response is stored.
                UtilityCommon.log(TAG, "User not logged in, Ping sent to server");
                RestClientController.pingServer(null);
            } else {
                UtilityCommon.log(TAG, "User not logged in");
            }
        }
    };

    /**
     * Timer Validate Token Call
     *
     * @param requestTag
     */
    public void validateTokenSilentCall(String requestTag)
    {
        String timeStamp =  UtilityCommon.currentTimeMillis() + "";

        // Storing the tag here makes this the only request whose response will be accepted.
        if (requestTag != null)
            validateRequestTag = requestTag;
        else
            validateRequestTag = timeStamp + "";

        Authentication authentication = SessionManager.getInstance().getAuthentication();

        ValidateTokenResponse validateTokenResponse = SessionManager.getInstance().getValidateTokenResponse();

        RestClientController.validateToken(validateRequestTag, authentication, validateTokenResponse);

        UtilityCommon.displayToastDeveloper("ValidateToken Call Sent " + validateRequestTag);

        UtilityCommon.log(TAG, "validateTokenSilentCall");
    }

    /**
     * Response after calling from Validate Token in Timer
     *
     * @param validateTokenResponse
     */
    @Subscribe
    public void onValidateTokenSilent(final ValidateTokenResponse validateTokenResponse) {

        // For Response of Last Called keyed request of validate token only
        if (validateRequestTag != null && validateRequestTag.equals(validateTokenResponse.getTag()))
        {

            // As an Otto @Subscribe method it receives every ValidateTokenResponse posted on a bus
            // it is registered with, which is why the tag is checked first.
            UtilityCommon.log(TAG, "onValidateTokenSilent : Response");

            // Call Back in Package Call only
            if (callback != null) {
                // Runs for any matching response, success or failure, before the result is
                // examined.
                callback.onResponse();
                callback = null;
            }

            // Success needs both a true status and a non-empty auth token; a true status with a
            // blank token falls through to the checks below.
            if (validateTokenResponse.getStatus() == true && validateTokenResponse.getBBSData().getAuthToken() != null && validateTokenResponse.getBBSData().getAuthToken().isEmpty()==false) {

                UtilityCommon.log(TAG, "onValidateTokenSilent success from server");

                SessionManager.getInstance().setValidateTokenResponse(validateTokenResponse);

                // Notifications are not handled for ping responses
                if(!validateTokenResponse.getTag().equals(TAG_PING))
                {
                    UserData userData = validateTokenResponse.getBBSData().getUserData();
                    // Only a non-empty list replaces the stored notifications; a null or empty
                    // list leaves the earlier ones in place.
                    ArrayList<ModelDisplayText> modelDisplayTexts = userData.getNotification();
                    if(modelDisplayTexts != null && modelDisplayTexts.size() > 0 )
                    {
                        SessionManager.getInstance().setNotification(modelDisplayTexts);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OttoBusManager.getInstance().postEvent(new BSSNotificationEvent());
                                UtilityCommon.displayToastDeveloper("ValidateToken Response Relieved " + validateTokenResponse.getTag());
                            }
                        });
                    }

                    // Clearing here lets the next tick compare against the stamps of the response
                    // just stored.
                    isRevalidationInProgress = false;
                }

            }
            else if (validateTokenResponse.isValidateTokenAPIResponseInError() )
            {
                UtilityCommon.log(TAG, "onValidateTokenSilent in Error from server : " + validateTokenResponse.getDescription() );

                isRevalidationInProgress = false;

                if (validateTokenResponse.getInAppError() == null) {
                    ModelError modelError = new ModelError("SMS", validateTokenResponse.getServiceError());
                    validateTokenResponse.setInAppError(modelError);
                }

                validateTokenResponse.getInAppError().setType("SMS");

                // Worked out now and kept final so that the runnable posted below can capture it.
                final String errorMessageToDisplay = validateTokenResponse.getErrorMessageToDisplayWithCode();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        sendForceLogoutToMoengage(String.valueOf(validateTokenResponse.getErrorCode()),validateTokenResponse.getDescription());
                        OttoBusManager.getInstance().postEvent( new ForceLogoutEvent(errorMessageToDisplay));
                    }
                });
                // This runs before the queued runnable, so the session is already cleared when the
                // analytics and logout event go out.
                SessionManager.getInstance().clearUserLoginDetails();
            }
            else
            {
                // Any result that is neither success nor a server error is retried;
                // isRevalidationInProgress stays set, so ticks send no extra request in the
                // meantime.
                UtilityCommon.log(TAG, "onValidateTokenSilent technical Error : Call for Retry queued");

                // A no-argument Handler uses the current thread's Looper; the retry runs after
                // 60,000 ms with a fresh timestamp tag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        validateTokenSilentCall(null);
                    }
                },60000);
            }

        }
    }

    /**
     *  Send Force Logout event to MoEngage
     * @param errorCode
     * @param errorMessage
     */
    private void sendForceLogoutToMoengage(String errorCode, String errorMessage) {

        MoengageAnalyticsManager analytics = new MoengageAnalyticsManager();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        // The SID is added only when every object in the session chain is present; the other
        // attributes are always sent.
        if (SessionManager.getInstance() != null && SessionManager.getInstance().getValidateTokenResponse() != null && SessionManager.getInstance().getValidateTokenResponse().getBBSData() != null && SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData() != null) {
            payloadBuilder.putAttrString("SID", SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getSubscriberId());
        }

        payloadBuilder.putAttrString("LOGOUT_DATE_TIME", UtilityCommon.getCurrentDateTime("dd-MM-yyyy  HH:mm:ss"));
        payloadBuilder.putAttrString("ERROR_CODE", errorCode);
        payloadBuilder.putAttrString("ERROR_MESSAGE", errorMessage);
        analytics.trackEvent("FORCE_LOGOUT", payloadBuilder);

    }
}
