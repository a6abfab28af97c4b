/*
 * Robolectric tests cover the bridge's network queries and NetworkStateCallback, which reports
 * connectivity to the page by calling onNative with a network event and online or offline. Scripts
 * are read back through HostTestSupport.lastScript, which idles the main looper first. The
 * local-address test points the probe at the loopback host through a system property, and
 * clearProbeHost removes that property after each test.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Network;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import tv.norvator.htmlapp.NoNetworkActivity;

/** Network commands and the connectivity events sent to the page. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCommandsTest {

    @After
    public void clearProbeHost() {
        // System properties last for the whole JVM; without this, the probe override would leak
        // into later tests.
        System.clearProperty("norvator.ipProbeHost");
    }

    @Test
    public void reportsTheActiveNetworkAndTheLocalAddress() {
        HostTestSupport host = new HostTestSupport();
        assertTrue(host.bridge.isActiveNetwork());
        // The local-address probe is pointed at this machine.
        System.setProperty("norvator.ipProbeHost", "127.0.0.1");
        // With the probe aimed at the loopback host, the address read back is that same loopback
        // address.
        assertEquals("127.0.0.1", host.bridge.getIpAddress());
        host.bridge.getMACAddress();
    }

    @Test
    public void showNetworkErrorOpensTheOfflineScreen() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.showNetworkError();
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void networkCallbackReportsOnlineAndOfflineToThePage() {
        HostTestSupport host = new HostTestSupport();
        // The callback is built directly on the activity rather than registered with the
        // connectivity service, so its methods are called by hand below.
        NetworkStateCallback callback = new NetworkStateCallback(host.activity);
        Network network = host.activity.getSystemService(android.net.ConnectivityManager.class).getActiveNetwork();
        callback.onAvailable(network);
        assertEquals("onNative(\"network\",\"online\",null)", host.lastScript());
        // onUnavailable reports offline at once; no clock advance is needed.
        callback.onUnavailable();
        assertEquals("onNative(\"network\",\"offline\",null)", host.lastScript());
    }

    /** A lost network is checked again after 2 s; a network that is not validated counts as offline. */
    @Test
    public void lostNetworkIsReportedOfflineAfterTwoSecondsWhenNotValidated() {
        HostTestSupport host = new HostTestSupport();
        NetworkStateCallback callback = new NetworkStateCallback(host.activity);
        callback.onAvailable(host.activity.getSystemService(android.net.ConnectivityManager.class).getActiveNetwork());
        assertEquals("onNative(\"network\",\"online\",null)", host.lastScript());
        callback.onLost(host.activity.getSystemService(android.net.ConnectivityManager.class).getActiveNetwork());
        host.idle();
        // Right after onLost, the page still holds online, because idling without moving the clock
        // runs nothing that is delayed.
        assertEquals("onNative(\"network\",\"online\",null)", host.lastScript());
        // Moving the looper clock forward two seconds runs the delayed re-check, which sends
        // offline here.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("onNative(\"network\",\"offline\",null)", host.lastScript());
    }
}
