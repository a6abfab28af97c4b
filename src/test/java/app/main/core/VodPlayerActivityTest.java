package app.main.core;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mivelio.kpluslite.LiteBackendSupport;

import kpluslite.backend.LiteBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    private static Intent intent(String license) {
        return new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtra(VodPlayerActivity.URL, "http://127.0.0.1:9/vod/m1/hd.mpd")
                .putExtra(VodPlayerActivity.LICENSE_URL, license).putExtra(VodPlayerActivity.TITLE, "Phim 1");
    }

    @Test
    public void aProtectedStreamWithoutASessionClosesUnplayed() throws Exception {
        LiteBackend backend = LiteBackendSupport.start();
        try {
            // Nobody signed in: the stand-in refuses the validate token, so no session comes.
            VodPlayerActivity activity = Robolectric.buildActivity(VodPlayerActivity.class,
                    intent(backend.baseUrl() + "drm/widevine/license?assetId=m1")).setup().get();
            LiteBackendSupport.waitFor(activity::isFinishing);
            assertNull(activity.player.getCurrentMediaItem());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aFreeStreamPlaysWithoutDrm() {
        VodPlayerActivity activity = Robolectric.buildActivity(VodPlayerActivity.class, intent(null)).setup().get();

        assertNull(activity.player.getCurrentMediaItem().localConfiguration.drmConfiguration);
    }
}
