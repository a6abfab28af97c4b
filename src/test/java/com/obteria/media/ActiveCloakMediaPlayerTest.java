/*
 * Robolectric tests of ActiveCloakMediaPlayer. setUp gives each test an activity whose content is
 * a FrameLayout holding a SurfaceView. openPlayer builds an agent, a player on that display and
 * opens an HLS url. Events the agent reports are recorded by type, in arrival order. Displays come
 * from ShadowDisplayManager, time from ShadowSystemClock, and the native player is observed
 * through ShadowObteriaAndroidPlayerAPI. PlayerEngine.engineCache is static and the output
 * restriction is set on a separate ActiveCloakCore, so both are reset in setUp.
 */
package com.obteria.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The media player of an activity's agent loads PlayerEngine_Obteria by name, plays the stream on
 * the native player stand-in, and pauses while an external display breaks the output rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveCloakMediaPlayerTest {

    private final List<ActiveCloakEventType> events = new ArrayList<>();
    /**
     * Keeps only the event type, so indexOf on the list tells the order in which events arrived.
     */
    private final ActiveCloakEventListener listener = (type, a, b, c, message) -> events.add(type);
    private Activity activity;
    private SurfaceView surfaceView;
    private FrameLayout frame;

    @Before
    public void setUp() throws Exception {
        // the engine the screens of earlier tests left open is not this test's
        PlayerEngine.engineCache = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        surfaceView = new SurfaceView(activity);
        frame.addView(surfaceView);
        activity.setContentView(frame);
        // Value 0 for the same first argument that the restriction test later sets to 1, so each
        // test starts without that restriction.
        new ActiveCloakCore().setOutputRestriction(2, 0);
    }

    private ActiveCloakMediaPlayer openPlayer(String url) throws Exception {
        ActiveCloakAgent agent = new ActiveCloakAgent(activity, (previous, current) -> { }, listener);
        ActiveCloakMediaPlayer player = new ActiveCloakMediaPlayer(agent);
        player.setupDisplay(surfaceView, frame);
        player.open(null, listener, ActiveCloakUrlType.HLS, url);
        // Idling runs the work open posts to the main looper, so playback has started before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void openLoadsTheObteriaEngineAndPlaysTheStream() throws Exception {
        ActiveCloakMediaPlayer player = openPlayer("https://media.example/live/index.m3u8");

        // The engine is cached under a null key; its native player's shadow records the data
        // source it was given.
        PlayerEngine engine = (PlayerEngine) PlayerEngine.engineCache.get(null);
        assertTrue(engine instanceof PlayerEngine_Obteria);
        assertEquals("https://media.example/live/index.m3u8",
                ((ShadowObteriaAndroidPlayerAPI) Shadow.extract(((PlayerEngine_Obteria) engine).player)).getDataSource());
        assertTrue(player.isOpen());
        assertTrue(player.isPlaying());
        assertTrue(events.contains(ActiveCloakEventType.PLAYBACK_STARTED));

        // The position follows the clock: 3 s advanced before pausing reads as 3000 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        player.pause();
        assertFalse(player.isPlaying());
        assertEquals(3000, player.getPosition());
        player.play();
        assertTrue(player.isPlaying());
    }

    @Test
    public void externalDisplayPausesPlaybackWhileTheLicenceRestrictsOutput() throws Exception {
        ActiveCloakMediaPlayer player = openPlayer("https://media.example/vod/movie.m3u8");
        // The licence allows no compressed digital video output.
        new ActiveCloakCore().setOutputRestriction(2, 1);

        // Adding a display and idling delivers the display callback: the engine is paused, and
        // play throws while the restriction holds.
        int display = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED));
        assertFalse(((PlayerEngine_Obteria) PlayerEngine.engineCache.get(null)).isPlaying());
        try {
            player.play();
            fail("play is refused while the restriction is enforced");
        } catch (ActiveCloakException expected) {
        }

        ShadowDisplayManager.removeDisplay(display);
        shadowOf(Looper.getMainLooper()).idle();
        // indexOf gives -1 for a missing event, so this also fails if CHANGED never came; playback
        // resumes without calling play.
        assertTrue(events.indexOf(ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED)
                > events.indexOf(ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED));
        assertTrue(player.isPlaying());
    }

    @Test
    public void externalDisplayKeepsPlayingWithoutOutputRestrictions() throws Exception {
        ActiveCloakMediaPlayer player = openPlayer("https://media.example/vod/movie.m3u8");

        ShadowDisplayManager.addDisplay("w640dp-h480dp");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(events.contains(ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED));
        assertTrue(player.isPlaying());
    }

    @Test
    public void playerNeedsAnAgentOfAnActivity() throws Exception {
        // The application context is not an activity, so the player constructor refuses this
        // agent.
        ActiveCloakAgent agent = new ActiveCloakAgent(RuntimeEnvironment.getApplication(), (previous, current) -> { });
        try {
            new ActiveCloakMediaPlayer(agent);
            fail("a player without an activity cannot enforce output protection");
        } catch (ActiveCloakException expected) {
            assertEquals(ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED.getResultCode(), expected.getResult());
        }
    }

    @Test
    public void engineIsFoundByItsClassName() {
        // The cast picks the String overload; a null name resolves to exactly
        // PlayerEngine_Obteria, not a subclass.
        PlayerEngine engine = PlayerEngine.instantiateClass((String) null);

        assertSame(PlayerEngine_Obteria.class, engine.getClass());
    }
}
