/*
 * Tests the page plumbing commands on a Robolectric activity. These are the state report, the key
 * callbacks the activity calls for unhandled keys, clearing the WebView cache, and the expert-mode
 * layout with its background image and picture-in-picture player. Many commands post their work to
 * the main looper, so tests call host.idle() before looking at views or fields. The key and
 * expert-mode tests go through the activity itself, onKeyDown, onKeyUp and the player handlers, to
 * check what the bridge calls changed.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.obteria.kplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.norvator.htmlapp.FullscreenActivity;

/** Page plumbing and layout commands: callbacks, state report, cache, picture-in-picture, focus. */
@RunWith(RobolectricTestRunner.class)
public class PagePlumbingCommandsTest {

    @Test
    public void reportStateSendsTheActivityStateToTheRegisteredCallback() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.reportState();
        // The state is sent as a JSON string inside the script call, so its quotes appear escaped
        // twice in the expected text.
        assertEquals("onNative(\"activity\",\"stateReport\",\"{\\\"started\\\":true}\")", host.lastScript());
    }

    @Test
    public void keyCallbacksReceiveUnhandledKeysAndUndefinedClearsThem() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.setKeyCallback("onKey");
        host.bridge.setKeyUpCallback("onKeyUp");
        // Registering the callbacks is posted to the main looper; without idling, the key events
        // below would find no callback.
        host.idle();
        FullscreenActivity activity = host.activity;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        // The callback name is called with the key code, which for KEYCODE_MEDIA_PLAY is 126, and
        // onKeyDown returns true once a callback took the key.
        assertEquals("onKey(126)", host.lastScript());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertEquals("onKeyUp(126)", host.lastScript());

        // The literal text undefined, rather than a null, is what clears the callback.
        host.bridge.setKeyCallback("undefined");
        host.idle();
        // secondCallback is the field that holds the key-down callback, so it is null after the
        // clear.
        assertNull(activity.secondCallback);
    }

    @Test
    public void clearBrowserCacheClearsTheWebViewCache() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.clearBrowserCache();
        // clearCache is posted to the main looper, so idling is needed before the shadow can
        // record it.
        host.idle();
        assertTrue(shadowOf(host.activity.getWebView()).wasClearCacheCalled());
    }

    /** Expert mode with a background shows the image behind the small players. */
    @Test
    public void expertModeWithBackgroundLoadsTheBackgroundImage() throws Exception {
        HostTestSupport host = new HostTestSupport();
        String pixel = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // The image is given as a one-pixel PNG data URI, so no network is involved in loading it.
        host.bridge.onExpertModeChangedWithBackground(true, pixel);
        host.idle();
        // backgroundTarget exists only after the posted work has run, which is why the looper is
        // idled first.
        assertTrue(host.activity.backgroundTarget != null);
        // The image is decoded on another thread, so the test idles the main looper every 20 ms
        // for up to 10 seconds until the target reports done.
        long end = System.currentTimeMillis() + 10_000;
        while (!host.activity.backgroundTarget.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            host.idle();
        }
        host.idle();
        // A BitmapDrawable on the background layout shows the decoded image was applied to it.
        assertTrue(host.activity.binding.backgroundLayout.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void expertModeSwitchesToPictureInPictureAndFocusMovesBetweenPlayers() {
        HostTestSupport host = new HostTestSupport();
        FullscreenActivity activity = host.activity;
        host.bridge.onExpertModeChanged(true);
        host.idle();
        // In expert mode the picture-in-picture view stays INVISIBLE rather than GONE, unlike
        // after leaving expert mode below.
        assertEquals(View.INVISIBLE, activity.playerPiPHandler.playerView.getVisibility());
        // The test pins the mode numbers 1, 2 and 3 as the handlers hold them, so a change to
        // those values breaks these assertions.
        assertEquals(1, activity.playerHandler.mode);

        // setFocus(true) on the main player gives the focus to the picture-in-picture player.
        host.bridge.setFocus(true);
        host.idle();
        assertEquals(1, activity.playerPiPHandler.mode);
        assertEquals(2, activity.playerHandler.mode);

        // Leaving expert mode goes back to the full-screen main player.
        host.bridge.onExpertModeChanged(false);
        host.idle();
        assertEquals(View.GONE, activity.playerPiPHandler.playerView.getVisibility());
        // Leaving expert mode also moves the motion layout's end state to the full-screen player
        // constraint set.
        assertEquals(3, activity.playerHandler.mode);
        assertEquals(R.id.player_full, activity.binding.motionLayout.getEndState());
    }
}
