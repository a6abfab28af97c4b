/*
 * Play-button click handler built with a stream url, an optional licence url and a title. It
 * checks three cases in order: with no stream it shows a short toast; with DRM content and no
 * valid sign-in token it opens MainActivity with act=login; otherwise it starts VodPlayerActivity
 * with the three extras.
 */
package app.main.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.MainActivity;

/** Plays the content: protected content needs a valid sign-in first (else the lite's MainActivity opens its sign-in). */
public class PlayClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String url;
    private final String licenseUrl;
    private final String title;

    public PlayClickListener(Activity activity, String url, String licenseUrl, String title) {
        this.activity = activity;
        this.url = url;
        this.licenseUrl = licenseUrl;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        if (url == null) {
            Toast.makeText(activity, "Nội dung chưa sẵn sàng", Toast.LENGTH_SHORT).show();
        } else if (licenseUrl != null && !AppUtils.isSignInTokenValid(activity)) {
            activity.startActivity(new Intent(activity, MainActivity.class).putExtra("act", "login"));
        } else {
            activity.startActivity(new Intent(activity, VodPlayerActivity.class).putExtra(VodPlayerActivity.URL, url)
                    .putExtra(VodPlayerActivity.LICENSE_URL, licenseUrl).putExtra(VodPlayerActivity.TITLE, title));
        }
    }
}
