/*
 * Robolectric tests of streaming sessions: setUp initializes the SmartLib singleton with config,
 * account1 and customer1, and each test checks the URLs, queries, errors and session reports that
 * follow. The tests cover both standalone StreamingSession objects from createStreamingSession and
 * the one session that SmartLib runs through its own start, getURL and stop calls. tearDown
 * releases SmartLib and CoreEngine, then clears the singleton field for the next test.
 */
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
        // The test can write this field because it shares SmartLib's package; setting it to null
        // keeps the next setUp from getting the object released here.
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
        // The expected URL is built from getQuery, so this pins the shape: base URL, a question
        // mark, then the whole query; the next lines check what the query holds.
        assertEquals("http://cdn.example.com/live/manifest.mpd?" + query, result.getURL());
        // account1 and customer1 come from the init call in setUp; uuid and channel come from
        // setUUID and setCustomParameter above.
        assertTrue(query, query.contains("accountId=account1") && query.contains("customerId=customer1"));
        assertTrue(query, query.contains("uuid=uuid-7") && query.contains("channel=news"));

        // The position 1234 comes back as lastPosition 1234L, a Long, and url is the address given
        // to getURL, without the query.
        SessionReport report = session.stopStreamingSession(1234);
        assertEquals("stopped", report.values.get("state"));
        assertEquals("http://cdn.example.com/live/manifest.mpd", report.values.get("url"));
        assertEquals(1234L, report.values.get("lastPosition"));
        assertEquals("news", ((Map<?, ?>) report.values.get("customParameters")).get("channel"));
        assertEquals(List.of("getURL", "stop"), report.values.get("events"));
    }

    @Test
    public void getUrlRefusesUrlWithoutSchemeAndStoppedSession() {
        StreamingSession session = SmartLib.getInstance().createStreamingSession();

        // A URL without a scheme gets a format error, and the result still carries the input
        // unchanged as its URL.
        StreamingSessionResult relative = session.getURL("live/manifest.mpd");
        assertTrue(relative.isError());
        assertEquals(StreamingSessionResult.RESULT_API_PARAMETER_FORMAT_ERROR, relative.getErrorCode());
        assertEquals("API parameter format error", relative.getErrorMessage());
        assertEquals("live/manifest.mpd", relative.getURL());

        session.stopStreamingSession();
        StreamingSessionResult stopped = session.getURL("http://cdn.example.com/vod.mpd");
        // After stop, getURL answers with the stopped-during-request code, and a second stop gives
        // no report.
        assertEquals(StreamingSessionResult.RESULT_SESSION_HAS_BEEN_STOPPED_DURING_REQUEST, stopped.getErrorCode());
        assertNull(session.stopStreamingSession());
    }

    @Test
    public void smartLibSessionAnswersUrlQueryAndReport() {
        SmartLib smartLib = SmartLib.getInstance();
        smartLib.startStreamingSession("http://cdn.example.com/channel1.m3u8", "ext-42");

        String url = smartLib.getURL("http://cdn.example.com/channel1.m3u8");
        String query = smartLib.getQuery();
        assertEquals("http://cdn.example.com/channel1.m3u8?" + query, url);
        assertTrue(query, query.contains("sessionId=1"));
        assertEquals("ext-42", smartLib.getSessionReport().values.get("externalSessionId"));

        SessionReport report = smartLib.stopStreamingSession();
        // Only start and stop are listed: the getURL call through SmartLib above adds no event,
        // unlike getURL on a standalone session.
        assertEquals(List.of("start", "stop"), report.values.get("events"));
        assertNull(smartLib.getSessionReport());
        // Stopping twice returns null instead of failing.
        assertNull(smartLib.stopStreamingSession());
    }

    @Test
    public void optionsAndCustomParametersReachTheSession() {
        SmartLib smartLib = SmartLib.getInstance();
        smartLib.setOption(StreamingSessionOptions.REQUEST_DIVERSITY, false);
        smartLib.setCustomParameter("operator", "op1");
        StreamingSessionOptions options = StreamingSessionOptions.create()
                .option(StreamingSessionOptions.REQUEST_NANO_CDN, true)
                .option(StreamingSessionOptions.SESSION_REPORTING_MODE, StreamingSessionOptions.SESSION_REPORTING_MODE_METRICS_RECEIVER)
                .option(StreamingSessionOptions.USERAGENT_AD_EVENT, "agent");
        StreamingSession session = smartLib.createStreamingSession(options);
        session.setOption(StreamingSessionOptions.SESSION_KEEPALIVE_FREQUENCY, 30);

        // Options are keyed by string ids and hold whole numbers as Long here, so the 30 given to
        // setOption reads back as 30L; the SmartLib option sits beside those from creation and
        // from the session.
        Map<?, ?> sessionOptions = (Map<?, ?>) session.stopStreamingSession().values.get("options");
        assertEquals(true, sessionOptions.get("102"));
        assertEquals(2L, sessionOptions.get("202"));
        assertEquals("agent", sessionOptions.get("300"));
        assertEquals(false, sessionOptions.get("101"));
        assertEquals(30L, sessionOptions.get("203"));
        // The parameter set on SmartLib before creation is in this session's query, and getQuery
        // still gives it after stop.
        assertTrue(session.getQuery().contains("operator=op1"));

        smartLib.resetCustomParameters();
        assertFalse(smartLib.createStreamingSession().getQuery().contains("operator"));
    }

    @Test
    public void releaseEndsTheSdkSessions() {
        SmartLib smartLib = SmartLib.getInstance();
        smartLib.startStreamingSession("http://cdn.example.com/channel2.m3u8", "ext");
        // tearDown releases this object again, so a second release runs too.
        smartLib.release();
        assertFalse(smartLib.isInitialized());
        assertNull(smartLib.getSessionReport());
    }
}
