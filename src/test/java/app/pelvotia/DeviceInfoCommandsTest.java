/*
 * Robolectric tests check the bridge's device and app information queries on a fresh host screen.
 * Most answers are compared with Build fields, the default Locale, the activity's referrer or
 * fixed app constants; both resolutions only need to be two numbers joined by an x. The custom
 * Android id must keep its form and stay the same until updateCustomAndroidId replaces it. The
 * group-key query must report no support, and fetching the key must throw.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device and app information commands. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCommandsTest {

    @Test
    public void reportsTheAppAndTheDevice() {
        HostTestSupport host = new HostTestSupport();
        NorvatorJsBridge bridge = host.bridge;
        // The version name and version code are fixed strings, and the code is compared as text,
        // not as a number.
        assertEquals("11.3.101", bridge.getAndroidAppVersion());
        assertEquals("1717422047", bridge.getAndroidAppVersionCode());
        assertEquals("tvapp", bridge.getAppID());
        assertEquals("com.example.tvapp", bridge.getApplicationID());
        assertEquals(Build.MODEL, bridge.getBoxType());
        assertEquals(Build.MANUFACTURER, bridge.getManufacturer());
        assertEquals(Build.VERSION.RELEASE, bridge.getVersionRelease());
        // Language and country are joined with an underscore; for example, en and US give en_US.
        assertEquals(java.util.Locale.getDefault().getLanguage() + "_" + java.util.Locale.getDefault().getCountry(), bridge.getDeviceLanguage());
        assertTrue(bridge.getScreenResolution().matches("\\d+x\\d+"));
        assertTrue(bridge.getResolution().matches("\\d+x\\d+"));
        assertEquals("https://assets.tvapp.example/androidtv/?v=11.3", bridge.getStaticUrl("11.3"));
        // With no TV API environment set, the answer is an empty string rather than null, while
        // the app-in-app params are null.
        assertEquals("", bridge.getTVApiEnv());
        assertNull(bridge.getAppInAppParams());
        assertEquals(host.activity.getReferrer().toString(), bridge.getAppOpeningLocation());
        assertEquals(Build.BOOTLOADER, bridge.getBootLoader());
        assertEquals(Build.DISPLAY, bridge.getFirmwareVersion());
        // The secure ANDROID_ID setting is written after the bridge was built, so the matching
        // value read back shows getAndroidId reads the setting at call time.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", bridge.getAndroidId());
    }

    @Test
    public void customAndroidIdIsStableUntilUpdated() throws Exception {
        NorvatorJsBridge bridge = new HostTestSupport().bridge;
        String id = bridge.getCustomAndroidId();
        // The id is a fixed prefix followed by 26 lowercase letters or digits, and a second read
        // must return the same id.
        assertTrue(id.matches("androidstb\\.[0-9a-z]{26}"));
        assertEquals(id, bridge.getCustomAndroidId());
        bridge.updateCustomAndroidId();
        // After updateCustomAndroidId, the next read must differ from the old id.
        assertNotEquals(id, bridge.getCustomAndroidId());
    }

    /** The group key's secret is blank in this build, so signing fails. */
    @Test
    public void tvApiGroupKeyFailsWithoutItsKey() {
        NorvatorJsBridge bridge = new HostTestSupport().bridge;
        assertTrue(!bridge.supportsTvApiGroupKey());
        assertThrows(NullPointerException.class, bridge::getTvApiGroupKey);
    }
}
