package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.session.SessionReport;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionOptions;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionResult;

@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SmartLib.getInstance().init(context, "config", "account1", "customer1");
    }

    @After
    public void tearDown() {
        SmartLib.getInstance().release();
        CoreEngine.getInstance().release();
        SmartLib.instance = null;
    }

    @Test
    public void initReportsInitializedAndVersion() {
        SmartLib smartLib = SmartLib.getInstance();
        assertTrue(smartLib.isInitialized());
        assertFalse(smartLib.isAnalyticsInitialized());
        assertEquals("1.0.0", smartLib.getVersion());
    }

    @Test
    public void sessionResolvesUrlWithItsQueryAndReportsOnStop() {
        SmartLib.getInstance().setUUID("uuid-7");
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        session.setCustomParameter("channel", "news");

        StreamingSessionResult result = session.getURL("http://cdn.example.com/live/manifest.mpd");
        String query = session.getQuery();

        assertFalse(result.isError());
        assertEquals("http://cdn.example.com/live/manifest.mpd?" + query, result.getURL());
        assertTrue(query, query.contains("accountId=account1") && query.contains("customerId=customer1"));
        assertTrue(query, query.contains("uuid=uuid-7") && query.contains("channel=news"));

        SessionReport report = session.stopStreamingSession(1234);
        assertEquals("stopped", report.values.get("state"));
        assertEquals("http://cdn.example.com/live/manifest.mpd", report.values.get("url"));
        assertEquals(1234L, report.values.get("lastPosition"));
        assertEquals("news", ((Map<?, ?>) report.values.get("customParameters")).get("channel"));
        assertEquals(List.of("getURL", "stop"), report.values.get("events"));
    }
}
