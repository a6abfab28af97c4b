/*
 * Checks the ad pipeline from a DASH event message through a streaming session to the AdManager
 * listeners. Each test initialises SmartLib and builds an ExoPlayer, and registers recording
 * listeners on the shared AdManager singleton. It then creates a session with that player attached
 * and pushes a JSON ad break into the adapter's metadata callback. The first test checks the order
 * of events, the timings derived from the break, and the shift of playback positions past the
 * break. The second test checks that ad events stay off while ad data still flows. tearDown
 * releases both singletons so no state carries into the next test.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.player.ExoPlayerAdapter;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Worked example: the break starts at 60000 ms; ad1 lasts 15000 ms and is skippable at 5000
     * ms, and ad2 lasts 10000 ms, so the break lasts 25000 ms and ad2 starts at 75000 ms.
     */
    private static final String AD_BREAK = "{\"id\":\"break1\",\"startPosition\":60000,\"ads\":["
            + "{\"adId\":\"ad1\",\"creativeId\":\"c1\",\"duration\":15000,\"skipPosition\":5000},"
            + "{\"adId\":\"ad2\",\"duration\":10000}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> adEvents = new ArrayList<>();
    private final List<ArrayList<AdBreakData>> adData = new ArrayList<>();
    private ExoPlayer player;

    @Before
    public void setUp() {
        SmartLib.getInstance().init(context, "config", "account", "customer");
        player = new ExoPlayer.Builder(context).build();
    }

    @After
    public void tearDown() {
        player.release();
        SmartLib.getInstance().release();
        CoreEngine.getInstance().release();
        // Clearing the static instance means the next test's getInstance does not hand back this
        // released object.
        SmartLib.instance = null;
    }

    /**
     * Records each AdManager callback as a short string, then creates a session whose ad-data
     * listener collects every parsed break list and attaches the player, so the session's listener
     * is an ExoPlayerAdapter.
     */
    private StreamingSession sessionWithAdListeners() {
        AdManager.getInstance().setAdEventsListener(new AdManager.AdEventsListener() {
            @Override
            public void onAdBreakBegin(AdBreakData adBreak) {
                adEvents.add("breakBegin " + adBreak.getId() + " " + adBreak.getAdCount());
            }

            @Override
            public void onAdBegin(AdData ad, AdBreakData adBreak) {
                adEvents.add("adBegin " + ad.getAdId() + " at " + ad.getStartPosition());
            }

            @Override
            public void onAdSkippable(AdData ad, AdBreakData adBreak, long adRemaining, long breakRemaining, long contentRemaining) {
                adEvents.add("skippable " + ad.getAdId() + " " + adRemaining);
            }

            @Override
            public void onAdEnd(AdData ad, AdBreakData adBreak) {
                adEvents.add("adEnd " + ad.getAdId());
            }

            @Override
            public void onAdBreakEnd(AdBreakData adBreak) {
                adEvents.add("breakEnd " + adBreak.getDuration());
            }
        });
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        session.setAdDataListener(adData::add);
        session.attachPlayer(player);
        return session;
    }

    /**
     * Wraps the message as the payload of a DASH callback event and hands it straight to the
     * adapter's metadata callback, as if the player had read it from the stream, with no media
     * loaded.
     */
    private void playDashEvent(StreamingSession session, String message) {
        ExoPlayerAdapter adapter = (ExoPlayerAdapter) session.getListener();
        EventMessage event = new EventMessage("urn:mpeg:dash:event:callback:2015", "", 0, 1, message.getBytes(StandardCharsets.UTF_8));
        adapter.new PlayerListener().onMetadata(new Metadata(event));
    }

    @Test
    public void adBreakOfDashEventReachesListenersAndShiftsPositions() {
        assertEquals("1.0.0", AdManager.getInstance().getVersion());
        StreamingSession session = sessionWithAdListeners();
        // Advertising is switched on for the session before the event; the second test shows that
        // the callbacks stay silent otherwise.
        session.activateAdvertising();

        playDashEvent(session, AD_BREAK);

        // Traced from AD_BREAK: skippable reports 15000 - 5000 = 10000 ms left in ad1, and
        // breakEnd reports the break length of 15000 + 10000 = 25000.
        assertEquals(List.of("breakBegin break1 2", "adBegin ad1 at 60000", "skippable ad1 10000", "adEnd ad1",
                "adBegin ad2 at 75000", "adEnd ad2", "breakEnd 25000"), adEvents);
        assertEquals(1, adData.size());
        assertEquals("ad2", adData.get(0).get(0).getAds().get(1).getAdId());
        // Positions after the break start at 60000 are shifted by the break's 25000 ms, so 90000
        // becomes 115000; an earlier position such as 30000 is unchanged.
        assertEquals(115000L, session.getPositionForPlayback(90000));
        assertEquals(30000L, session.getPositionForPlayback(30000));
    }

    @Test
    public void adEventsStayOffWithoutAdvertisingOrWithCallbacksDisabled() {
        StreamingSession session = sessionWithAdListeners();
        // With advertising not yet active, the break still reaches the ad-data listener but raises
        // no ad events.
        playDashEvent(session, AD_BREAK);
        AdManager.getInstance().activateAdvertising();
        // With advertising active but event callbacks disabled, the second break again arrives
        // only as ad data.
        AdManager.getInstance().setEventCallbackEnabled(false);
        playDashEvent(session, AD_BREAK.replace("break1", "break2"));
        // A payload that is not JSON yields neither events nor ad data, which is why the ad-data
        // count stays at two.
        playDashEvent(session, "not json");

        assertTrue(adEvents.isEmpty());
        assertEquals(2, adData.size());
    }
}
