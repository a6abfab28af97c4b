package app.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    private static Intent intent(String license) {
        return new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtra(VodPlayerActivity.URL, "http://127.0.0.1:9/vod/m1/hd.mpd")
                .putExtra(VodPlayerActivity.LICENSE_URL, license).putExtra(VodPlayerActivity.TITLE, "Phim 1");
    }

    @Test
    public void playsTheStreamWithWidevineWhenALicenceAddressCame() {
        ActivityController<VodPlayerActivity> controller = Robolectric.buildActivity(VodPlayerActivity.class,
                intent("http://127.0.0.1:9/drm/widevine/license?assetId=m1")).setup();
        MediaItem item = controller.get().player.getCurrentMediaItem();

        assertEquals("Phim 1", String.valueOf(item.mediaMetadata.title));
        assertEquals(C.WIDEVINE_UUID, item.localConfiguration.drmConfiguration.scheme);
        assertEquals("http://127.0.0.1:9/drm/widevine/license?assetId=m1", item.localConfiguration.drmConfiguration.licenseUri.toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFreeStreamPlaysWithoutDrm() {
        VodPlayerActivity activity = Robolectric.buildActivity(VodPlayerActivity.class, intent(null)).setup().get();

        assertNull(activity.player.getCurrentMediaItem().localConfiguration.drmConfiguration);
    }
}
