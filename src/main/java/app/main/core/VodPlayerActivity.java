package app.main.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obteria.kplus.R;

/** Plays one VOD stream (DASH, Widevine when a licence address is given). */
public class VodPlayerActivity extends AppCompatActivity {
    public static final String URL = "url", LICENSE_URL = "license_url", TITLE = "title";
    public ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_vod_player);
        MediaItem.Builder item = new MediaItem.Builder().setUri(getIntent().getStringExtra(URL))
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(getIntent().getStringExtra(TITLE)).build());
        String license = getIntent().getStringExtra(LICENSE_URL);
        if (license != null) {
            item.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(license).build());
        }
        player = new ExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.liteVodPlayer)).setPlayer(player);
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
