/*
 * Robolectric tests cover the bridge's launcher-row commands: preview channels published to the TV
 * provider, and the continue-watching list. Preview rows are checked by reading the channels back
 * through PreviewChannelHelper and counting each channel's programs with a provider query.
 * Continue-watching entries are added from JSON built by asset and read back as a JSON array from
 * getWatchNextAssetsList. removePreviewChannels must leave no channel at all.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.TvContractCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Launcher rows (preview channels) and the continue-watching row. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRowCommandsTest {
    /**
     * Two assets in the JSON array form the bridge reads for a row, so the first publish must
     * create two programs.
     */
    private static final String ASSETS =
            "[{\"id\":\"a1\",\"title\":\"First\",\"image\":\"https://img.example/1.jpg\"},"
            + "{\"id\":\"a2\",\"title\":\"Second\",\"image\":\"https://img.example/2.jpg\"}]";

    @Test
    public void addPreviewChannelPublishesTheRowAndReplacesItsPrograms() throws Exception {
        HostTestSupport host = new HostTestSupport();
        // The key row1 becomes the channel's internal provider id and Movies its display name; the
        // other arguments are not checked.
        host.bridge.addPreviewChannel("row1", "Movies", "la", "Regular", 3, ASSETS);
        List<PreviewChannel> channels = new PreviewChannelHelper(host.activity).getAllChannels();
        assertEquals(1, channels.size());
        assertEquals("row1", channels.get(0).getInternalProviderId());
        assertEquals("Movies", channels.get(0).getDisplayName());
        assertEquals(2, countPrograms(host, channels.get(0).getId()));

        // The same key updates the row: one channel, the programs replaced.
        host.bridge.addPreviewChannel("row1", "Movies", "la", "Regular", 3,
                "[{\"id\":\"a3\",\"title\":\"Third\",\"image\":\"https://img.example/3.jpg\"}]");
        // The helper is created again for each read, so every check queries the provider afresh.
        channels = new PreviewChannelHelper(host.activity).getAllChannels();
        assertEquals(1, channels.size());
        // Publishing under the same key again must leave one channel whose programs are now just
        // the single new asset.
        assertEquals(1, countPrograms(host, channels.get(0).getId()));

        host.bridge.removePreviewChannels();
        assertTrue(new PreviewChannelHelper(host.activity).getAllChannels().isEmpty());
    }

    @Test
    public void continueWatchingAddsListsAndRemovesAssets() throws Exception {
        HostTestSupport host = new HostTestSupport();
        host.bridge.addProgramToContinueWatching(asset("v1", 0));
        host.bridge.addProgramToContinueWatching(asset("v2", 0));
        JSONArray list = new JSONArray(host.bridge.getWatchNextAssetsList());
        assertEquals(2, list.length());
        JSONObject first = list.getJSONObject(0);
        assertEquals("Title v1", first.getString("title"));
        // asset gives a position of 1200.4. It is read back as the last playback position, and
        // getLong yields 1200 whether or not the fraction was kept.
        assertEquals(1200, first.getLong("lastPlayBackPosMillis"));
        assertEquals(host.activity.getPackageName(), first.getString("package"));
        // The intent URI is checked only by its prefix, the app's asset link with a params query,
        // since encoded parameters follow.
        assertTrue(first.getString("intentUri").startsWith("https://tvapp.example/link/asset?params="));

        // Removal goes by asset id, and the other entry must stay in place.
        host.bridge.removeProgramFromContinueWatching("v1");
        list = new JSONArray(host.bridge.getWatchNextAssetsList());
        assertEquals(1, list.length());
        assertEquals("Title v2", list.getJSONObject(0).getString("title"));
    }

    @Test
    public void expiredContinueWatchingAssetsAreRemoved() throws Exception {
        HostTestSupport host = new HostTestSupport();
        // The three expiries are one second in the past, one hour ahead (3,600,000 ms) and 0. Only
        // the past one should be removed, so an expiry of 0 does not count as expired.
        host.bridge.addProgramToContinueWatching(asset("old", System.currentTimeMillis() - 1000));
        host.bridge.addProgramToContinueWatching(asset("new", System.currentTimeMillis() + 3_600_000));
        host.bridge.addProgramToContinueWatching(asset("never", 0));
        host.bridge.checkAndRemoveExpiredAssets();
        assertEquals(2, new JSONArray(host.bridge.getWatchNextAssetsList()).length());
    }

    /** An asset without its required fields is not added. */
    @Test
    public void incompleteContinueWatchingAssetIsIgnored() throws Exception {
        HostTestSupport host = new HostTestSupport();
        // This JSON carries only assetId and title; it has none of the type, artwork, position,
        // duration or expiry fields that asset supplies.
        host.bridge.addProgramToContinueWatching("{\"assetId\":\"x\",\"title\":\"X\"}");
        assertEquals(0, new JSONArray(host.bridge.getWatchNextAssetsList()).length());
    }

    private static String asset(String id, long expiryTime) {
        // This builds the JSON shape addProgramToContinueWatching reads, with the title taken from
        // the id. expiryTime is written as a bare number, so both 0 and epoch milliseconds fit.
        return "{\"watchNextType\":0,\"title\":\"Title " + id + "\",\"posterArtUrl\":\"https://img.example/p.jpg\","
                + "\"assetId\":\"" + id + "\",\"position\":1200.4,\"duration\":5400,\"assetType\":0,"
                + "\"contentOwnerUrl\":\"https://img.example/owner.png\",\"expiryTime\":" + expiryTime + "}";
    }

    private static int countPrograms(HostTestSupport host, long channelId) {
        // try-with-resources closes the cursor; the number of rows under the channel's
        // preview-programs URI is its program count.
        try (Cursor cursor = host.activity.getContentResolver().query(
                TvContractCompat.buildPreviewProgramsUriForChannel(channelId), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
