/*
 * Checks three engine managers on an initialised SmartLib. DiversityManager rewrites URLs and
 * reports stats only between init and release. The id given to RealTimeMonitoringManager shows up
 * in a new session's report. LoggerManager sends lines to a redirect listener filtered by the
 * current log level. tearDown resets the shared logger's listener and level before releasing the
 * singletons.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.monitoring.RealTimeMonitoringManager;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SmartLib.getInstance().init(context, "config", "account", "customer");
    }

    @After
    public void tearDown() {
        // The logger is a singleton, so its listener and level are put back for the tests that
        // follow.
        LoggerManager.getInstance().setLogRedirectListener(null);
        LoggerManager.getInstance().setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_VERBOSE);
        SmartLib.getInstance().release();
        CoreEngine.getInstance().release();
        SmartLib.instance = null;
    }

    @Test
    public void diversityRewritesUrlsWhileActive() {
        DiversityManager diversity = new DiversityManager();
        String manifest = "http://cdn.example.com/live.mpd";
        // Before init the manager is inactive and returns URLs unchanged.
        assertEquals(manifest, diversity.rewriteUrl(manifest));

        diversity.init();
        diversity.setNbConnection(3);
        diversity.setRcvTimeoutMs(2500);
        diversity.setLogLevel(DiversityManager.MULTIPATH_LOG_LEVEL_DEBUG);
        assertTrue(diversity.isActive());
        assertEquals(3, diversity.getNbConnection());
        // While active, rewriting appends the connection count as a query parameter: with 3
        // connections the URL gets "?diversity=3".
        assertEquals(manifest + "?diversity=3", diversity.rewriteUrl(manifest));
        // The stats echo the URL, the connection id passed in and the count, and show one rewrite:
        // only the call made while active is counted, not the earlier inactive one.
        assertEquals("{\"url\":\"" + manifest + "\",\"connectionId\":1,\"nbConnection\":3,\"rewrites\":1}", diversity.getStats(manifest, 1));
        // The job stats include the receive timeout set above.
        assertTrue(diversity.getJobStats(manifest, 1).contains("\"rcvTimeoutMs\":2500"));
        assertEquals("1.0.0", diversity.getVersion());

        diversity.release();
        assertFalse(diversity.isActive());
    }

    @Test
    public void realTimeMonitoringIdReachesSessionReports() {
        // The id given to the monitoring singleton before the session is created appears as
        // monitoringId in that session's report.
        RealTimeMonitoringManager.getInstance().init("app-uuid-1");
        SmartLib.getInstance().createStreamingSession();
        assertEquals("app-uuid-1", SmartLib.getInstance().getSessionReport().values.get("monitoringId"));
    }

    @Test
    public void logsGoThroughTheEngineToTheRedirectListenerByLevel() {
        List<String> logs = new CopyOnWriteArrayList<>();
        LoggerManager logger = LoggerManager.getInstance();
        logger.setLogRedirectListener(logs::add);

        // The first debug line is printed before any level is set here and passes; at BASIC, debug
        // is dropped but errors pass; at NONE, errors are dropped too, leaving two lines.
        logger.printDebugLogs("Tag", "debug line");
        logger.setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_BASIC);
        logger.printDebugLogs("Tag", "hidden debug line");
        logger.printErrorLogs("Tag", "error line");
        logger.setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_NONE);
        logger.printErrorLogs("Tag", "hidden error line");

        // Only this test's tag: an engine thread of an earlier test may still log.
        logs.removeIf(line -> !line.contains("/Tag: "));
        assertEquals(2, logs.size());
        // Redirected lines end with the level letter, the tag and the message, for example "
        // D/Tag: debug line".
        assertTrue(logs.get(0), logs.get(0).endsWith(" D/Tag: debug line"));
        assertTrue(logs.get(1), logs.get(1).endsWith(" E/Tag: error line"));
    }
}
