/*
 * OkHttp callback for a season request: the body is read on OkHttp's thread, then parsed and bound
 * to the detail screen on the UI thread.
 */
package app.main.core;

import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.VodDetailActivity;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** The season's collection came: the detail's rail shows it (nothing is shown when it fails). */
public class SeasonCallback implements Callback {
    private final VodDetailActivity activity;

    public SeasonCallback(VodDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() does blocking IO and can consume the body only once, so it is read here, off
        // the UI thread, before the hand-off.
        String body = response.body().string();
        activity.runOnUiThread(() -> {
            try {
                // The request can outlive the screen, so binding is skipped once the activity is
                // gone; a parse error is only logged.
                if (AppUtils.isActivityAlive(activity)) {
                    VodDetailActivity.bindSeasonCollection(activity, new JSONObject(body));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }
}
