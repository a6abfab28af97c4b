/*
 * A full-screen player for one stream, described by intent extras. Without a licence url it plays
 * at once. With one, it first fetches a validate token and caches it, with the time, in
 * PornApplication, then appends the token's session parameters to the licence url and plays with
 * Widevine. Any network or parse failure shows a toast and finishes the screen. The player is
 * built in onCreate and released in onDestroy.
 */
package app.main.core;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.PornApplication;
import com.obteria.kplus.R;

import internal.shared.base.util.CommonHelpers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one VOD stream (DASH, Widevine when a licence address is given: the address takes the DRM session,
 * SessionId and Ticket, of the validate token, fetched at each start as the live player does, so it is the session of
 * the user signed in now).
 */
public class VodPlayerActivity extends AppCompatActivity {
    /**
     * Extra keys shared with PlayClickListener, which fills them.
     */
    public static final String URL = "url", LICENSE_URL = "license_url", TITLE = "title";
    public ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_vod_player);
        player = new ExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.liteVodPlayer)).setPlayer(player);
        // A missing licence extra means clear content: there is no token request and no DRM
        // configuration.
        String license = getIntent().getStringExtra(LICENSE_URL);
        if (license == null) {
            play(null);
            return;
        }
        CommonHelpers.validateToken(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response even when reading or parsing throws.
                try (Response answer = response) {
                    JSONObject fetched = new JSONObject(answer.body().string());
                    // The session is read before the cache fields are written, so a token without
                    // ObteriaSession throws and leaves the previously cached token in place.
                    String session = session(fetched);
                    PornApplication.validateToken = fetched;
                    PornApplication.validateTokenTime = System.currentTimeMillis();
                    // The session suffix starts with "&", so the licence url is expected to carry
                    // a query already: "…/license?x=1" becomes
                    // "…/license?x=1&SessionId=…&Ticket=…". Playback touches the player, so it
                    // runs on the UI thread.
                    runOnUiThread(() -> play(license + session));
                } catch (IOException | JSONException e) {
                    // Read and JSON errors take the same path as a network failure: a toast, then
                    // finish.
                    onFailure(call, new IOException(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(VodPlayerActivity.this, "Không thể kết nối, vui lòng thử lại sau.", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        });
    }

    /**
     * Builds the query suffix from the token's ObteriaSession object; getString throws
     * JSONException when SessionId or Ticket is missing.
     */
    private static String session(JSONObject token) throws JSONException {
        JSONObject session = token.getJSONObject("ObteriaSession");
        return "&SessionId=" + session.getString("SessionId") + "&Ticket=" + session.getString("Ticket");
    }

    private void play(String license) {
        // The token answer can arrive after the screen has closed and released the player, so
        // nothing is set up in that case.
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(getIntent().getStringExtra(URL))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(getIntent().getStringExtra(TITLE)).build());
        if (license != null) {
            // Widevine is the only DRM scheme used here; the licence uri already carries the
            // session parameters.
            item.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(license).build());
        }
        player.setMediaItem(item.build());
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
