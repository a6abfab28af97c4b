/*
 * Sends watch-state heartbeats for an entitlement over REST and schedules the next one from the
 * policy in each reply. play and pause store the entitlement id and send PLAY or PAUSED under a
 * fresh timestamp tag. onHeartbeatResponse handles only the reply carrying that tag: it keeps any
 * returned cookie for later requests, counts consecutive misses, and reports failures through
 * onError. Unless a reply ends early with an error, sendFutureHeartbeatRunnable is queued one
 * policy interval later, and it sends PLAY only while isPlaying returns true.
 */
package com.obteria.kplus.view;

import android.os.Handler;
import android.util.Log;

import com.obteria.kplus.R;
import com.obteria.kplus.model.ModelError;
import com.obteria.kplus.model.api.heartbeat.CSMHeartbeat;
import com.obteria.kplus.model.api.heartbeat.Heartbeat;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;
import com.obteria.kplus.utility.UtilityCommon;

public abstract class HeartBeatController {
    private String entitlementId;
    private String lastStatus;
    private String cookie;
    private String tag;
    private int missHeartbeatCount;

    public static final String STATUS_PAUSED = "PAUSED";
    public static final String STATUS_PLAY = "PLAY";

    private void sendHeartbeatCall(String status) {
        // A null status is dropped and a repeated PAUSED is suppressed; PLAY is always sent, so
        // periodic PLAY beats are never deduplicated.
        if (status == null || (STATUS_PAUSED.equals(status) && status.equals(lastStatus))) {
            return;
        }
        lastStatus = status;
        // A new tag per request makes replies to earlier requests fail the tag check.
        tag = "" + UtilityCommon.currentTimeMillis();
        Log.d("KPLUS_LOGS", "Heartbeat sent VOD: " + status);
        trackHeartBeatEvent(status);
        RestClientController.CSMHeartbeatCall(tag, entitlementId, status, cookie);
    }

    abstract void trackHeartBeatEvent(String status);

    /**
     * handles the heartbeat response and schedules the next heartbeat
     *
     * @param csmHeartbeat model response of api call
     */
    public void onHeartbeatResponse(final CSMHeartbeat csmHeartbeat) {
        if (csmHeartbeat.getTag() == null || !csmHeartbeat.getTag().equals(tag)) {
            //response is not relevant to the last request
            return;
        }
        Heartbeat heartbeat = csmHeartbeat.getHeartbeat();
        if (csmHeartbeat.getStatus() && heartbeat != null) {
            // Error code 1004 does not count as a failure; such a reply still updates the cookie
            // and schedules the next beat.
            if (!heartbeat.isOK() && (heartbeat.getError() == null ||
                    heartbeat.getError().getCode() != 1004)) {
                // These defaults apply when no error object is present; with one, its code
                // replaces 610, and only code 1006 gets its own message.
                String code = "610";
                int message = R.string.error_csm_limit;
                if (heartbeat.getError() != null) {
                    //noinspection ResourceType
                    code = heartbeat.getError().getCode() + "";
                    if (heartbeat.getError().getCode() == 1006) {
                        message = R.string.error_csm_1006;
                    }
                }

                ModelError modelError = new ModelError("CSM", code, message);
                onError(modelError);

                return;
            }
            if (csmHeartbeat.getCookieValue() != null) {
                cookie = csmHeartbeat.getCookieValue();
            }
            SessionManager.getInstance().setHeartbeat(heartbeat);
            missHeartbeatCount = 0;
        } else {
            // Consecutive misses are counted and reset on a successful heartbeat; reaching the
            // policy maximum raises the error.
            missHeartbeatCount++;
            heartbeat = SessionManager.getInstance().getHeartbeat();
            // Uses the last stored policy; with a maximum of 3, the third consecutive miss raises
            // 601, or a no-network error when offline.
            if (heartbeat != null && missHeartbeatCount >= heartbeat.getPolicy().getMaxMissedHeartbeats()) {
                ModelError modelError = new ModelError("CSM", "601", R.string.general_error_msg);
                if (!UtilityCommon.isNetworkOnline()) {
                    modelError = ModelError.getNoNetworkError();
                }
                onError(modelError);

                return;
            } else {
                // Code -999 triggers a ping and a time-sync error, but still falls through to
                // schedule the next beat.
                if (csmHeartbeat.getErrorCode() == -999) {
                    RestClientController.pingServer(null);
                    ModelError modelError = new ModelError("CSM", "104", R.string.error_time_sync);
                    onError(modelError);
                }
            }
        }
        //set runnable to send the next heartbeat
        if (heartbeat != null) {
            // Removing first keeps at most one beat pending; the interval is in seconds, e.g. 30
            // becomes 30,000 ms.
            mHandler.removeCallbacks(sendFutureHeartbeatRunnable);
            mHandler.postDelayed(sendFutureHeartbeatRunnable, heartbeat.getPolicy().getHeartbeatInterval() * 1000);
        }
    }

    abstract void onError(ModelError modelError);

    abstract boolean isPlaying();

    /**
     * No-argument Handler, bound to the Looper of the thread that builds the controller.
     */
    private final Handler mHandler = new Handler();

    private final Runnable sendFutureHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                sendHeartbeatCall(STATUS_PLAY);
            }
        }
    };

    public void pause(String entitlementId){
        this.entitlementId = entitlementId;
        sendHeartbeatCall(STATUS_PAUSED);
    }
    public void play(String entitlementId){
        this.entitlementId = entitlementId;
        sendHeartbeatCall(STATUS_PLAY);
    }

    public String getLastStatus() {
        return lastStatus;
    }
}
