/*
 * Watches server reachability by pinging on each tick of a HandlerTimer set to 60,000 ms, and
 * raises a NoNetworkEvent after three failed pings in a row. start resets the failure count and
 * builds a fresh timer. The ping callbacks share that count, and the third failure also stops the
 * timer.
 */
package com.obteria.kplus.view;

import android.os.Handler;

import com.obteria.kplus.otto.NoNetworkEvent;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.utility.HandlerTimer;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NetworkController {

    private final int DELAY_MILLIS = 60000;
    private final int MAX_FAIL_HITS = 3;
    private int hitCount = 0;
    private static final String TAG = "NetworkController";
    private Handler mHandler = new Handler();
    private HandlerTimer handler;

    void start() {
        UtilityCommon.log(TAG, "Started");
        hitCount = 0;
        handler = new HandlerTimer(DELAY_MILLIS, tickListener);
        handler.start();
    }

    void stop() {
        UtilityCommon.log(TAG, "Stopped");
        handler.stop();
    }


    /**
     * Time Handler Callbacks
     */
    private final HandlerTimer.OnTickListener tickListener = new HandlerTimer.OnTickListener() {
        @Override
        public void onTick(int countdown) {
            UtilityCommon.log(TAG, "Call sent");
            RestClientController.pingServer(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures count only while the timer reports it is started; fail, fail, fail
                    // gives 3 and raises the event.
                    if (handler.isStarted()) {
                        hitCount++;
                        UtilityCommon.log(TAG, "Call failed, missed count : " + hitCount);
                        if (hitCount == MAX_FAIL_HITS) {
                            // Posted through mHandler so the event is delivered on the thread that
                            // created this controller rather than on the callback's thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OttoBusManager.getInstance().postNow(new NoNetworkEvent());
                                }
                            });
                            stop();
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UtilityCommon.log(TAG, "Call success : " + hitCount);

                    // Any HTTP response, error statuses included, counts as reachable, so only
                    // failures with no response between them add up to the limit.
                    hitCount = 0;
                }
            });

        }
    };
}
