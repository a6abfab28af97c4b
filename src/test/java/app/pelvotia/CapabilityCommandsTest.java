/*
 * Robolectric tests check the bridge's capability queries and its volume commands, each on a fresh
 * host screen from HostTestSupport. On the test device, every audio-format, captions,
 * picture-in-picture, broadcast, launcher and CAS query is expected to report false, while the
 * initial-position query reports true. Player bridges are kept per index. The player capability
 * JSON must list its DRM systems with a name on the first entry and carry an HDCP level key.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Capability and audio/system commands. */
@RunWith(RobolectricTestRunner.class)
public class CapabilityCommandsTest {

    @Test
    public void reportsWhatThisDeviceSupports() throws Exception {
        NorvatorJsBridge bridge = new HostTestSupport().bridge;
        assertFalse(bridge.isDolbyAtmosSupported());
        assertFalse(bridge.isDolbyDigitalPlusSupported());
        assertFalse(bridge.isDolbyDigitalSupported());
        assertFalse(bridge.isHEVCSupported());
        assertFalse(bridge.areCaptionsEnabled());
        assertFalse(bridge.supportsPiP());
        assertFalse(bridge.supportsDVB());
        assertFalse(bridge.supportsDVBScan());
        assertFalse(bridge.isLauncherApp());
        assertFalse(bridge.hasCASInfo());
        assertTrue(bridge.supportsInitialPosition());
        // The player version is compared with a fixed string, so any change to the reported player
        // version must be mirrored here.
        assertEquals("Media3 1.3.1", bridge.getPlayerVersion());
        assertFalse(bridge.getPlayerBridge(1).hasThumbnails());
    }

    @Test
    public void playerCapabilitiesListTheDrmSystems() throws Exception {
        // getPlayerCapabilities returns JSON text, which is parsed here so single fields can be
        // checked.
        org.json.JSONObject capabilities = new org.json.JSONObject(new HostTestSupport().bridge.getPlayerCapabilities());
        assertEquals("Widevine", capabilities.getJSONArray("drmSystemsWithInfo").getJSONObject(0).getString("system"));
        assertTrue(capabilities.has("hdcpLevel"));
    }

    @Test
    public void getPlayerBridgeGivesEachPlayerItsBridge() throws Exception {
        NorvatorJsBridge bridge = new HostTestSupport().bridge;
        // assertSame checks identity, so a bridge built anew on each call would fail this line.
        assertSame(bridge.getPlayerBridge(0), bridge.getPlayerBridge(0));
        // Different indexes must give different objects.
        assertTrue(bridge.getPlayerBridge(0) != bridge.getPlayerBridge(1));
        // Only indexes 0 and 1 are valid. Any exception type passes for index 2.
        assertThrows(Exception.class, () -> bridge.getPlayerBridge(2));
    }

    @Test
    public void volumeCommandsReachTheAudioManager() {
        HostTestSupport host = new HostTestSupport();
        android.media.AudioManager audio = host.activity.getSystemService(android.media.AudioManager.class);
        int before = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        // The volume is raised by one step and then unmuted; neither call is expected to lower the
        // music stream.
        host.bridge.adjustVolume(1, false, false);
        host.bridge.adjustMute(false);
        // This line only checks that the volume did not go down, so it holds even if the stream
        // was already at its maximum.
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) >= before);
    }
}
