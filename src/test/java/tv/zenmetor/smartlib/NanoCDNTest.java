/*
 * Checks how a host is discovered over mDNS and used. A service reported to the engine's discovery
 * listener becomes the host, and sessions then rewrite stream URLs to point at it. Restarting
 * resolution then drops it. A recording receiver captures the found, lost and not-found callbacks
 * in order, and the test checks the host value and session URLs along the way.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import mdns.MdnsServiceInfo;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionResult;

@RunWith(RobolectricTestRunner.class)
public class NanoCDNTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();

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

    @Test
    public void hostFoundByMdnsServesSessionsUntilResolvingRestarts() throws Exception {
        SmartLib smartLib = SmartLib.getInstance();
        // The receiver records each callback as a string, in the order the calls arrive.
        smartLib.registerNanoCDNReceiver(new SmartLib.NanoCDNReceiver() {
            @Override
            public void onNanoCDNFound(String host, String profile) {
                received.add("found " + host + " " + profile);
            }

            @Override
            public void onNanoCDNNotFound(String host) {
                received.add("not found " + host);
            }

            @Override
            public void onNanoCDNLost(String host) {
                received.add("lost " + host);
            }
        });
        // With HTTPS off, session URLs are rewritten to plain http on the found host.
        smartLib.setNanoCDNHttpsEnabled(false);
        smartLib.setNanoCDNResolvingRetryDelay(5000L);

        // The platform's discovery reports a service to the listener the engine started.
        CoreEngine.getInstance().mdnsHandler.discoveryListener.onServiceFound(
                new MdnsServiceInfo("nanocdn-box", InetAddress.getByName("127.0.0.1")));
        assertEquals("127.0.0.1", smartLib.getNanoCDNHostManager().getNanoCDNHost());

        StreamingSessionResult result = smartLib.createStreamingSession().getURL("https://cdn.example.com/live/a.mpd");
        assertTrue(result.isNanoCDNUsed());
        // The original path is kept on the new host, followed by a query string.
        assertTrue(result.getURL(), result.getURL().startsWith("http://127.0.0.1/live/a.mpd?"));

        // The first restart drops the found host and reports it lost; the second, with no host
        // found, reports the service name as not found, and the host is left empty.
        smartLib.restartNanoCDNResolving();
        smartLib.restartNanoCDNResolving();
        assertEquals(List.of("found 127.0.0.1 nanocdn-box", "lost 127.0.0.1", "not found nanocdn-box"), received);
        assertEquals("", smartLib.getNanoCDNHostManager().getNanoCDNHost());
    }
}
