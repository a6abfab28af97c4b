package app.pelvotia;

import android.os.Handler;

import androidx.media3.exoplayer.ExoPlayer;

import background.IndexedTask;
import kotlin.jvm.functions.Function1;
import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionResult;

/**
 * Holds one streaming session and a stop request that is guarded by sessionLock.
 */
public final class SmartLibManager {

    public static WebViewBridge instance;

    public static final Object lock;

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

    /** The newest pending getURL request, taken by the worker thread; an older one is skipped. */
    public static Runnable nextRequest;

    /** Hands a callback its answer; false when the callback was cleared (cancelled). */
    static boolean deliver(CallbackHolder holder, String url) {
        Function1 callback = holder.callback;
        if (callback == null) {
            return false;
        }
        callback.invoke(url);
        return true;
    }

    /**
     * Resolves the url through the session on the worker thread and answers the callback with the
     * url to play, or null. A newer request replaces a pending one, which is answered with null.
     */
    public final void getURL(final String requestedUrl, final CallbackHolder callback, final Handler uiHandler) {
        UrlRequest request = new UrlRequest(callback, () -> {
            StreamingSession current = this.session;
            if (current == null) {
                deliver(callback, null);
                return;
            }
            synchronized (this.sessionLock) {
                this.started = true;
            }
            StreamingSessionResult result = current.getURL(requestedUrl);
            boolean stop;
            synchronized (this.sessionLock) {
                this.started = false;
                stop = this.stopRequested;
            }
            String url = result == null || result.getErrorCode() != 0 ? null : result.getURL();
            // A stop asked for while the url was resolved, or an answer nobody waits for any more,
            // stops the session on the UI thread.
            if (stop || !deliver(callback, url)) {
                uiHandler.post(current::stopStreamingSession);
            }
        });
        Runnable previous;
        synchronized (lock) {
            previous = nextRequest;
            nextRequest = request;
            lock.notifyAll();
        }
        if (previous instanceof UrlRequest) {
            deliver(((UrlRequest) previous).callback, null);
        }
    }

    /** A pending getURL request and the callback it answers. */
    static final class UrlRequest implements Runnable {
        final CallbackHolder callback;
        final Runnable body;

        UrlRequest(CallbackHolder callback, Runnable body) {
            this.callback = callback;
            this.body = body;
        }

        @Override
        public void run() {
            body.run();
        }
    }

    /** The session's media source event listener, or null without a session. */
    public final Object getListener() {
        StreamingSession current = this.session;
        return current == null ? null : current.getListener();
    }

    /** The session's translation of a start position, or null without a session. */
    public final Long getPositionForPlayback(long position, boolean pipMode) {
        StreamingSession current = this.session;
        return current == null ? null : current.getPositionForPlayback(position, pipMode);
    }

    /** The session's position of the main stream, or null without a session. */
    public final Long getPositionForBookmark() {
        StreamingSession current = this.session;
        return current == null ? null : current.getPositionForBookmark();
    }

    /**
     * A session for the player with the metadata's custom parameters; with server-side ad insertion
     * the ad listeners send the ads to the page.
     */
    public static SmartLibManager newInstance(ExoPlayer player, SmartLibMetadata metadata) {
        StreamingSession session = SmartLib.getInstance().createStreamingSession();
        for (Object param : metadata.params) {
            SmartLibParam p = (SmartLibParam) param;
            session.setCustomParameter(p.key, p.value);
        }
        session.attachPlayer(player);
        if (Boolean.TRUE.equals(metadata.ssaiEnabled)) {
            session.activateAdvertising();
            session.setAdEventsListener(state);
            session.setAdDataListener(registry);
        }
        return new SmartLibManager(session);
    }
}
