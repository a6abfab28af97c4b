/*
 * Tests what the main player's bridge commands report and do when no stream has been loaded. The
 * getters must give fixed defaults, and transport commands must be ignored without a player rather
 * than failing. Two player-bridge commands are also covered: one replies to the page through a
 * callback, and the other moves the subtitle view.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback commands on the main player before any stream is loaded. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCommandsTest {

    @Test
    public void idlePlayerReportsNoPlayback() throws Exception {
        // Only the bridge is needed, because these calls answer directly instead of through page
        // callbacks.
        NorvatorJsBridge bridge = new HostTestSupport().bridge;
        assertFalse(bridge.isPlaying());
        assertEquals(0, bridge.getPosition());
        // Duration and corrected position default to -1, while position and live position default
        // to 0, so both kinds of default are pinned.
        assertEquals(-1, bridge.getDuration());
        assertEquals(0L, bridge.getLivePosition());
        // With no samples yet, the statistics JSON holds null for aob and br and 0 for df; a later
        // test in the controller tests fills aob and br.
        assertEquals("{\"aob\":null,\"br\":null,\"df\":0}", bridge.getQoSStatistics());
        assertEquals("[]", bridge.getAudioTracks());
        assertEquals("[]", bridge.getTextTracks());
        assertNull(bridge.getSelectedAudioTrack());
        assertNull(bridge.getSelectedTextTrack());
        assertEquals(-1, bridge.getCorrectedPosition());
        // With no audio tracks, selecting index 0 fails and returns false instead of throwing.
        assertFalse(bridge.setAudioTrack(0));
        // Without a stream session the position is used as it is.
        assertEquals(5000L, bridge.getRecalculatedPosition(5000L));
        // The two-argument overload also returns the position unchanged when no session exists.
        assertEquals(7000L, bridge.getRecalculatedPosition(7000L, false));
    }

    /** Transport commands without a player change nothing and report nothing. */
    @Test
    public void transportCommandsWithoutAPlayerAreIgnored() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.pause();
        host.bridge.resume();
        host.bridge.togglePause();
        host.bridge.seekTo(1000);
        host.bridge.seekRelative(-500);
        host.bridge.stop();
        host.bridge.setSpeed(2f);
        // clearTextTrack reports true even without a player, unlike setAudioTrack above.
        assertTrue(host.bridge.clearTextTrack());
        host.idle();
        assertFalse(host.bridge.isPlaying());
        // A currentChannelIndex of -1 shows that none of the commands picked a channel.
        assertEquals(-1, host.activity.playerHandler.currentChannelIndex);
    }

    /** A stream without a thumbnail track reports none. */
    @Test
    public void thumbnailDescriptionIsNullWithoutAThumbnailTrack() throws Exception {
        HostTestSupport host = new HostTestSupport();
        // The description is not returned; it is sent to the page as a thumbnailDescription
        // callback, null when the stream has no thumbnail track.
        host.bridge.getPlayerBridge(0).getThumbnailDescription(60_000);
        assertEquals("onNative(\"player\",\"thumbnailDescription\",null)", host.lastScript());
    }

    /** A banner raises the subtitles by 850 px; without it they go back down. */
    @Test
    public void subtitleMarginMovesTheSubtitles() throws Exception {
        HostTestSupport host = new HostTestSupport();
        host.bridge.getPlayerBridge(0).updateSubtitlesMargin(true);
        // The margin change is posted to the main looper, so the layout params are read only after
        // idling.
        host.idle();
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)
                host.activity.playerHandler.playerView.getSubtitleView().getLayoutParams();
        // The subtitle view sits in a FrameLayout, so its params are cast to read the bottom
        // margin.
        assertEquals(850, params.bottomMargin);
        host.bridge.getPlayerBridge(0).updateSubtitlesMargin(false);
        host.idle();
        assertEquals(0, ((android.widget.FrameLayout.LayoutParams)
                host.activity.playerHandler.playerView.getSubtitleView().getLayoutParams()).bottomMargin);
    }
}
