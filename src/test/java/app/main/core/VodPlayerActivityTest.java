/*
 * Robolectric tests of the VOD player activity against a local backend that a JUnit rule supplies.
 * They check three cases. A protected stream closes unplayed when there is no session. Each
 * signed-in user's session id and ticket end up in the DRM license address. A stream with no
 * license address plays without any DRM configuration.
 */
package app.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.mivelio.kpluslite.LiteBackendSupport;
import com.mivelio.kpluslite.PornApplication;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {
    @Rule
    public final LiteBackendSupport.StandIn lite = new LiteBackendSupport.StandIn();

    /**
     * The stream address is local and fixed; only the license address changes between tests, and
     * null means the stream has no DRM.
     */
    private static Intent intent(String license) {
        return new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtra(VodPlayerActivity.URL, "http://127.0.0.1:9/vod/m1/hd.mpd")
                .putExtra(VodPlayerActivity.LICENSE_URL, license).putExtra(VodPlayerActivity.TITLE, "Phim 1");
    }

    @Test
    public void aProtectedStreamWithoutASessionClosesUnplayed() throws Exception {
        // Nobody signed in: the stand-in refuses the validate token, so no session comes.
        VodPlayerActivity activity = Robolectric.buildActivity(VodPlayerActivity.class,
                intent(lite.backend.baseUrl() + "drm/widevine/license?assetId=m1")).setup().get();
        // The activity closes on its own; checking the player afterwards shows that no item was
        // ever set.
        LiteBackendSupport.waitFor(activity::isFinishing);
        assertNull(activity.player.getCurrentMediaItem());
    }

    @Test
    public void eachSignInPlaysWithItsOwnUsersSession() throws Exception {
        String license = lite.backend.baseUrl() + "drm/widevine/license?assetId=m1";
        java.util.List<String> played = new java.util.ArrayList<>();
        // The two users sign in one after another, and each must produce its own license address.
        for (String user : new String[]{"tok-a", "tok-b"}) {
            LiteBackendSupport.signIn(RuntimeEnvironment.getApplication(), user);
            VodPlayerActivity activity = Robolectric.buildActivity(VodPlayerActivity.class, intent(license)).setup().get();
            LiteBackendSupport.waitFor(() -> activity.player.getCurrentMediaItem() != null);
            // The expected values are read back from the application's current validate token,
            // which on the second pass is the second user's.
            JSONObject session = PornApplication.getValidateToken().getJSONObject("ObteriaSession");
            String address = activity.player.getCurrentMediaItem().localConfiguration.drmConfiguration.licenseUri.toString();
            // The session id, then the ticket, are appended with & because the license address
            // already has a query.
            assertEquals(license + "&SessionId=" + session.getString("SessionId") + "&Ticket=" + session.getString("Ticket"), address);
            played.add(address);
        }
        // Different sessions for the two users must give different addresses.
        assertNotEquals(played.get(0), played.get(1));
    }

    @Test
    public void aFreeStreamPlaysWithoutDrm() {
        VodPlayerActivity activity = Robolectric.buildActivity(VodPlayerActivity.class, intent(null)).setup().get();

        // Checked straight after setup, without waiting for the player.
        assertNull(activity.player.getCurrentMediaItem().localConfiguration.drmConfiguration);
    }
}
