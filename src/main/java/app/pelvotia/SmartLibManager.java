package app.pelvotia;

import background.IndexedTask;
import support.TaskExecutor;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;

/**
 * Holds one streaming session and a stop request that is guarded by sessionLock.
 */
public final class SmartLibManager {

    public static WebViewBridge instance;

    public static final Object lock;

    public static TaskExecutor executor;

    public static final AdEventsJsonListener state;

    public static final AdDataJsonListener registry;

    public final Object sessionLock;

    public boolean stopRequested;

    public StreamingSession session;

    public boolean started;

    static {
        // Runs once per class load and starts a named background thread.
        IndexedTask task = new IndexedTask(1);
        new Thread(task, "AcmeSmartLibManager").start();
        Object obj = new Object();
        lock = obj;
        state = new AdEventsJsonListener();
        registry = new AdDataJsonListener();
    }

    public SmartLibManager(StreamingSession session) {
        this.session = session;
        this.sessionLock = new Object();
    }

    // Flags the stop request; the session is stopped here only while the started flag is not set.
    public final void stopSession() {
        boolean wasStarted;
        synchronized (this.sessionLock) {
            // The request is recorded even when the stop itself is skipped, so a later path can
            // act on it.
            this.stopRequested = true;
            wasStarted = this.started;
        }
        // Once started, this method leaves the session alone.
        if (wasStarted) {
            return;
        }
        StreamingSession streamingSession = this.session;
        if (streamingSession == null) {
            return;
        }
        streamingSession.stopStreamingSession();
        // Cleared so a repeated call does not stop the same session twice.
        this.session = null;
    }
}
