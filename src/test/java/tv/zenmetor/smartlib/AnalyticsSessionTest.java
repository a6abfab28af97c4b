/*
 * Checks SmartLib's gatekeeping and analytics paths. Before init, calls answer with fixed empty
 * values. initAnalytics alone enables analytics sessions whose custom parameters appear in the
 * stopped report. The separate analytics-package facade drops its report once stopped. The last
 * test serves a configuration file from a local HttpServer and polls the session report until init
 * has fetched it. It also checks the User-Agent that was sent. tearDown releases the library and
 * engine singletons and stops any server.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.analytics.model.Metric;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.session.SessionReport;
import tv.zenmetor.smartlib.session.analytics.AnalyticsSession;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() {
        SmartLib.getInstance().release();
        CoreEngine.getInstance().release();
        SmartLib.instance = null;
        if (server != null) {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void callsBeforeInitAreRefused() {
        SmartLib smartLib = SmartLib.getInstance();
        assertFalse(smartLib.isInitialized());
        assertEquals("00.00.00", smartLib.getVersion());
        assertEquals("", smartLib.getURL("http://cdn.example.com/a.mpd"));
        assertNull(smartLib.createStreamingSession());
        assertNull(smartLib.createAnalyticsSession());
    }

    @Test
    public void analyticsSessionReportsCustomParametersOnStop() {
        SmartLib smartLib = SmartLib.getInstance();
        // initAnalytics sets up analytics only, so isInitialized stays false while analytics
        // sessions can still be created.
        smartLib.initAnalytics(context, "analytics-config");
        assertTrue(smartLib.isAnalyticsInitialized());
        assertFalse(smartLib.isInitialized());

        AnalyticsSession session = smartLib.createAnalyticsSession();
        session.setCustomParameter("content", "movie-9");
        assertEquals("analytics", smartLib.getSessionReport().values.get("type"));

        // stopStreamingSession also ends an analytics session; its report carries the custom
        // parameters as a map and the state "stopped".
        SessionReport report = smartLib.stopStreamingSession();
        assertEquals("movie-9", ((Map<?, ?>) report.values.get("customParameters")).get("content"));
        assertEquals("stopped", report.values.get("state"));
    }

    @Test
    public void deprecatedAnalyticsFacadeStopsItsSession() {
        // The analytics package's SmartLib is a separate singleton with its own init, session and
        // release.
        tv.zenmetor.analytics.SmartLib analytics = tv.zenmetor.analytics.SmartLib.getInstance();
        analytics.initAnalytics(context, "analytics-config");
        analytics.createAnalyticsSession().setCustomParameter("content", "movie-9");
        assertEquals("analytics", analytics.getSessionReport().values.get("type"));

        // After this stop the facade keeps no report, whereas the newer class hands the stopped
        // report back.
        analytics.stopStreamingSession(Metric.BPStatusCode.BPSessionEndsNormally);
        assertNull(analytics.getSessionReport());
        analytics.release();
        // release and clearing the instance stop this singleton from carrying over into other
        // tests.
        tv.zenmetor.analytics.SmartLib.instance = null;
    }

    @Test
    public void initLoadsConfigurationThroughTheRequestHandler() throws Exception {
        AtomicReference<String> userAgent = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back below to build the
        // configuration URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", exchange -> {
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = "{\"name\":\"test\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";

        SmartLib smartLib = SmartLib.getInstance();
        // init is given the local URL as its configuration address; the handler captures the
        // User-Agent of the request the library sends.
        smartLib.init(context, url, "account", "customer");
        smartLib.createStreamingSession();

        // The configuration arrives asynchronously, so the report is polled every 50 ms for up to
        // 10 s until its status reads 200.
        long deadline = System.currentTimeMillis() + 10000;
        while (!Long.valueOf(200).equals(smartLib.getSessionReport().values.get("configurationStatus"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(200L, smartLib.getSessionReport().values.get("configurationStatus"));
        // The header must end with the library's name and version followed by OkHttp's; the
        // assertion message shows the actual header when it does not.
        assertTrue(userAgent.get(), userAgent.get().endsWith("SmartLib/1.0.0 OkHttp/4.9.3"));
    }
}
