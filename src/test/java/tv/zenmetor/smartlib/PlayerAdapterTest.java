/*
 * Checks how players are attached to SmartLib and to streaming sessions. An ExoPlayer 2 player
 * gets an ExoPlayerAdapter, a Media3 player gets a Media3Adapter, and any other object gets no
 * adapter. Player changes such as volume and seeks arrive as events in the session report once the
 * main looper is idled. The recording stops on detach or stop, and stopping also clears the
 * matching state-manager singleton's player. Each test initialises SmartLib and releases it
 * afterwards.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.player.ExoPlayerAdapter;
import tv.zenmetor.smartlib.player.ExoPlayerStateManager;
import tv.zenmetor.smartlib.player.Media3Adapter;
import tv.zenmetor.smartlib.player.Media3StateManager;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;

@RunWith(RobolectricTestRunner.class)
public class PlayerAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SmartLib.getInstance().init(context, "config", "account", "customer");
    }

    @After
    public void tearDown() {
        SmartLib.getInstance().release();
        CoreEngine.getInstance().release();
        SmartLib.instance = null;
    }

    /**
     * Reads the "events" list from a SessionReport passed in as an Object.
     */
    private static List<?> events(Object report) {
        return (List<?>) ((tv.zenmetor.smartlib.session.SessionReport) report).values.get("events");
    }

    @Test
    public void exoPlayer2AttachedToSmartLibReportsUntilDetached() {
        SmartLib smartLib = SmartLib.getInstance();
        smartLib.startStreamingSession("http://cdn.example.com/a.mpd", "ext");
        com.google.android.exoplayer2.ExoPlayer player = new com.google.android.exoplayer2.ExoPlayer.Builder(context).build();

        smartLib.attachPlayer(player);
        // An ExoPlayer 2 player gets an ExoPlayerAdapter as the listener.
        assertTrue(smartLib.getListener() instanceof ExoPlayerAdapter);
        player.setVolume(0.5f);
        // The player delivers listener callbacks on the main looper, so it is idled before the
        // report is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exoplayer", smartLib.getSessionReport().values.get("player"));
        assertTrue(events(smartLib.getSessionReport()).contains("VolumeChanged(0.5)"));

        // After detaching there is no listener, so the later volume change is not recorded and
        // detachPlayer stays the last event.
        smartLib.detachPlayer();
        assertNull(smartLib.getListener());
        player.setVolume(1f);
        shadowOf(Looper.getMainLooper()).idle();
        List<?> events = events(smartLib.getSessionReport());
        assertEquals("detachPlayer", events.get(events.size() - 1));
        player.release();
    }

    @Test
    public void media3PlayerAttachedToSessionReportsTillStop() {
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        androidx.media3.exoplayer.ExoPlayer player = new androidx.media3.exoplayer.ExoPlayer.Builder(context).build();

        session.attachPlayer(player);
        // A Media3 player gets a Media3Adapter, which also listens to media source events.
        assertTrue(session.getListener() instanceof Media3Adapter);
        assertTrue(session.getListener() instanceof androidx.media3.exoplayer.source.MediaSourceEventListener);
        player.setVolume(0.25f);
        shadowOf(Looper.getMainLooper()).idle();

        // Stopping returns the report with exactly these events, in order, and removes the
        // listener.
        assertEquals(List.of("attachPlayer", "VolumeChanged(0.25)", "stop"), events(session.stopStreamingSession()));
        assertNull(session.getListener());
        player.release();
    }

    @Test
    public void objectThatIsNoPlayerGetsNoAdapter() {
        SmartLib smartLib = SmartLib.getInstance();
        // An object that is not a known player is ignored, and checkPlayer rejects it directly
        // too.
        smartLib.attachPlayer(new Object());
        assertNull(smartLib.getListener());
        assertFalse(new ExoPlayerAdapter().checkPlayer(new Object(), null));
    }

    @Test
    public void exoPlayer2StateManagerReportsFirstImageAndSeek() {
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        com.google.android.exoplayer2.ExoPlayer player = new com.google.android.exoplayer2.ExoPlayer.Builder(context).build();
        session.attachPlayer(player);
        ExoPlayerAdapter adapter = (ExoPlayerAdapter) session.getListener();

        // STATE_READY is sent by hand because no media is loaded; together with the seek and 200
        // ms of main-looper time, the report must hold FirstImage and the event Seek(200,30000).
        adapter.new PlayerListener().onPlaybackStateChanged(com.google.android.exoplayer2.Player.STATE_READY);
        player.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        List<?> events = events(session.stopStreamingSession());
        assertTrue(events.toString(), events.contains("FirstImage") && events.contains("Seek(200,30000)"));
        // Stopping the session clears the player held by the state manager singleton.
        assertNull(ExoPlayerStateManager.getInstance().player);
        player.release();
    }

    @Test
    public void media3StateManagerReportsFirstImageAndSeek() {
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        androidx.media3.exoplayer.ExoPlayer player = new androidx.media3.exoplayer.ExoPlayer.Builder(context).build();
        session.attachPlayer(player);
        Media3Adapter adapter = (Media3Adapter) session.getListener();

        // Same sequence as the ExoPlayer 2 test, through the Media3 listener and state manager.
        adapter.new PlayerListener().onPlaybackStateChanged(androidx.media3.common.Player.STATE_READY);
        player.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        List<?> events = events(session.stopStreamingSession());
        assertTrue(events.toString(), events.contains("FirstImage") && events.contains("Seek(200,30000)"));
        assertNull(Media3StateManager.getInstance().player);
        player.release();
    }
}
