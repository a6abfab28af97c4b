/*
 * Robolectric tests cover live TV. The bridge reads the box's channel provider and the TV programs
 * provider, hands channels to the activity's player controller, tunes by channel id and opens the
 * DVB scan screen. Channels are inserted as raw column values built by channel; their network,
 * stream and service ids make up each channel's URL. getChannels must run before tuning, because
 * tuneToChannel is given ids from its answer and the controller's list is filled after that call
 * once the main looper runs.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dvbscan.DvbScanActivity;

/** Live TV and DVB commands. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvCommandsTest {

    @Test
    public void getChannelsListsTheBoxChannelsAndHandsThemToTheMainPlayer() throws Exception {
        HostTestSupport host = new HostTestSupport();
        // This is the box's channel provider. Rows inserted through the test content resolver are
        // what getChannels reads back.
        Uri channelsUri = Uri.parse("content://ro.orange.tvlivecherry.channels");
        host.activity.getContentResolver().insert(channelsUri, channel("One", "1", 8916, 2, 101));
        host.activity.getContentResolver().insert(channelsUri, channel("Two", null, 8916, 2, 102));

        JSONArray channels = new JSONArray(host.bridge.getChannels());
        assertEquals(2, channels.length());
        JSONObject first = channels.getJSONObject(0);
        assertEquals("One", first.getString("title"));
        // A display number of 1 becomes the integer lcn 1.
        assertEquals(1, first.getInt("lcn"));
        // The URL joins the original network id, transport stream id and service id with dots,
        // here 8916, 2 and 101.
        assertEquals("dvb://8916.2.101", first.getString("url"));
        assertEquals("input.dvb", first.getString("inputId"));
        // A channel without a number gets its place in the list.
        assertEquals(2, channels.getJSONObject(1).getInt("lcn"));
        // The looper is idled before the controller's list is read, so the hand-off from
        // getChannels has run.
        host.idle();
        assertEquals(2, host.activity.playerHandler.channels.size());
        // The controller keeps the JSON list's order and ids, so its first channel's id equals the
        // first entry's channelId.
        assertEquals(first.getLong("channelId"), host.activity.playerHandler.channels.get(0).id);
    }

    /** Tuning shows the TV view; a one-step zap arms the 30 s fallback that tunes the channel again. */
    @Test
    public void tuneToChannelTunesTheListedChannel() throws Exception {
        HostTestSupport host = new HostTestSupport();
        Uri channelsUri = Uri.parse("content://ro.orange.tvlivecherry.channels");
        // This adds three channels with service ids 101 to 103, all without a number, on network 1
        // and stream 1.
        for (int sid = 101; sid <= 103; sid++) {
            host.activity.getContentResolver().insert(channelsUri, channel("C" + sid, null, 1, 1, sid));
        }
        JSONArray channels = new JSONArray(host.bridge.getChannels());
        host.idle();
        TvPlayerController player = host.activity.playerHandler;

        host.bridge.tuneToChannel(channels.getJSONObject(0).getLong("channelId"), "input.dvb");
        host.idle();
        // currentChannelIndex is the position in the controller's list, so tuning the first listed
        // id gives 0.
        assertEquals(0, player.currentChannelIndex);
        assertEquals(android.view.View.VISIBLE, player.tvView.getVisibility());

        host.bridge.tuneToChannel(channels.getJSONObject(1).getLong("channelId"), "input.dvb");
        host.idle();
        assertEquals(1, player.currentChannelIndex);
        // The index is cleared by hand, so a later retune by the fallback shows up as the index
        // returning to 1.
        player.currentChannelIndex = -1;
        // This moves the main looper's clock forward 30 seconds, letting the delayed retune run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, player.currentChannelIndex);
    }

    @Test
    public void getProgramsListsTheChannelProgramsInTheTimeRange() throws Exception {
        HostTestSupport host = new HostTestSupport();
        host.activity.getContentResolver().insert(TvContract.Programs.CONTENT_URI, program(7, "News", 1000, 2000));
        host.activity.getContentResolver().insert(TvContract.Programs.CONTENT_URI, program(7, "Film", 5000, 9000));
        host.activity.getContentResolver().insert(TvContract.Programs.CONTENT_URI, program(8, "Other", 1000, 2000));

        // The query asks for channel 7 between 0 and 3000 ms. News (1000 to 2000) falls inside,
        // Film (starting at 5000) does not, and Other is on channel 8.
        JSONArray programs = new JSONArray(host.bridge.getPrograms(7, 0, 3000));
        assertEquals(1, programs.length());
        assertEquals("News", programs.getJSONObject(0).getString("title"));
        // The start field carries start_time_utc_millis unchanged.
        assertEquals(1000, programs.getJSONObject(0).getLong("start"));
    }

    @Test
    public void dvbTracksAreEmptyWithoutATunedChannel() {
        NorvatorJsBridge bridge = new HostTestSupport().bridge;
        // With nothing tuned, the audio tracks are an empty JSON array and the selected track is
        // null.
        assertEquals("[]", bridge.getDVBAudioTracks());
        assertNull(bridge.getSelectedDVBAudioTrack());
    }

    @Test
    public void scanDVBChannelsOpensTheScanScreen() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.scanDVBChannels();
        assertEquals(DvbScanActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The keys follow the TV provider's channel column names. A null number is stored as a null
     * value.
     */
    private static ContentValues channel(String name, String number, int onid, int tsid, int sid) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("display_number", number);
        values.put("input_id", "input.dvb");
        values.put("original_network_id", onid);
        values.put("transport_stream_id", tsid);
        values.put("service_id", sid);
        return values;
    }

    private static ContentValues program(long channelId, String title, long start, long end) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("title", title);
        values.put("start_time_utc_millis", start);
        values.put("end_time_utc_millis", end);
        return values;
    }
}
