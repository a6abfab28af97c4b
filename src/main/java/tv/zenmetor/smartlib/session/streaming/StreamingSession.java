/*
 * Connects a JavaScript session object running in a QuickJS engine to Java callers. Public methods
 * hand work to mCoreExecutor, whose tasks call the engine-thread methods. Those methods look up a
 * named function on mObject, call it with mObject as this, and mostly drain pending jobs with
 * QuickJSUtils.executePendingJobs. Results come back through atomic holders. For getQuery and
 * getURL they come back through a MotorJSValueCallback attached to the promise the script returns,
 * while the caller waits in waitCallback until notifyCallback runs. Stopping also detaches and
 * drops the player adapter on the calling thread.
 */
package tv.zenmetor.smartlib.session.streaming;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.executor.MotorJSValueCallback;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.session.SessionReport;

public class StreamingSession extends AbstractSession {

    static {
        TAG = "BpkStreamingSession";
    }

    public StreamingSession(JSObject object) {
        super(object);
    }

    ////////////////////////////////////////////////////////////////
    /// Public APIs

    /**
     * Starts the streaming session on the engine thread.
     *
     * @param url URL of request at the start of streaming session.
     * @param cdnInfos CDN information of the session.
     */
    public void startStreamingSession(String url, String cdnInfos) {
        // Both arguments are passed to the script as JS strings, and nothing is returned to the
        // caller.
        mCoreExecutor.execute(() -> invokeStartStreamingSession(url, cdnInfos));
    }

    /**
     * Gets the query of the streaming session.
     * Blocks until the engine answered.
     * @return The query, empty if none was received.
     */
    public String getQuery() {
        LoggerManager.getInstance().printDebugLogs(TAG, "Current thread: " + Thread.currentThread());
        // Starts as the empty string, so a null callback value still gives a non-null return.
        AtomicReference<String> res = new AtomicReference<>("");
        MotorJSValueCallback cb = new MotorJSValueCallback() {
            @Override
            public void callback(JSValue value) {
                if (value != null) {
                    // The fulfilled value is read as a JS string.
                    res.set(value.cast(JSString.class).getString());
                }
                // Runs whether or not a value arrived, which releases the caller waiting in
                // waitCallback.
                notifyCallback();
            }
        };
        mCoreExecutor.execute(() -> getQueryAsync(cb));
        cb.waitCallback();
        return res.get();
    }

    /**
     * Stops the current streaming session and detaches the player adapter.
     * @param lastPosition value passed to the session's stop call.
     * @return SessionReport object, or null if the session returned none.
     */
    public SessionReport stopStreamingSession(int lastPosition) {
        AtomicReference<SessionReport> s = new AtomicReference<>(null);
        // lastPosition is passed to the script's stopStreamingSession as a JS number. See
        // stopSessionForReport for how the report is taken from the result.
        mCoreExecutor.execute(() -> this.stopSessionForReport(lastPosition, s));
        if (mPlayerAdapter != null) {
            mPlayerAdapter.detachPlayerOnSameThread();
            // Cleared so that a later stop call skips the detach.
            mPlayerAdapter = null;
        }
        // Returns whatever the engine task has stored by this point, or the initial null.
        return s.get();
    }

    /**
     * Stops the current streaming session and detaches the player adapter.
     * @return SessionReport object, or null if the session returned none.
     */
    public SessionReport stopStreamingSession() {
        AtomicReference<SessionReport> s = new AtomicReference<>(null);
        // Same as the overload above, except that the script's stop function is called with no
        // argument.
        mCoreExecutor.execute(() -> this.fetchSessionReport(s));
        if (mPlayerAdapter != null) {
            mPlayerAdapter.detachPlayerOnSameThread();
            mPlayerAdapter = null;
        }
        return s.get();
    }

    /**
     * Requests the URL to use for the given content URL.
     * Blocks until the engine answered.
     *
     * @param url the url to request the content.
     * @return a session result, or null if none was received.
     */
    public StreamingSessionResult getURL(String url) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Current thread: " + Thread.currentThread());
        AtomicReference<StreamingSessionResult> r = new AtomicReference<>(null);
        MotorJSValueCallback cb = new MotorJSValueCallback() {
            @Override
            public void callback(JSValue s) {
                if (s != null) {
                    // Wraps the fulfilled object. A rejection arrives here as null through the
                    // handler added in getURLAsync, which leaves r null.
                    r.set(new StreamingSessionResult(s.cast(JSObject.class)));
                }
                notifyCallback();
            }
        };
        mCoreExecutor.execute(() -> getURLAsync(url, cb));
        cb.waitCallback();
        return r.get();
    }

    /**
     * Signals the end of precaching to the session.
     */
    public void precacheEnded() {
        mCoreExecutor.execute(this::notifyPrecacheEnded);
    }

    ////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////
    /// Engine-Thread APIs

    public final void getQueryAsync(MotorJSValueCallback cb) {
        JSValue promiseFn = mObject.getProperty("getQuery");
        // The script's getQuery result is cast to an object, and its then method is looked up and
        // called below.
        JSObject promiseObj = promiseFn.cast(JSFunction.class).invoke(mObject).cast(JSObject.class);
        try {
            var hostCb = MotorJSValueCallback.class;
            // Describes the Java callback(JSValue) method with a Void return, so the engine can
            // expose cb as a JS function.
            var method = Method.create(Void.class, hostCb.getMethod("callback", JSValue.class));
            var jsCb = mJSContext.createJSFunction(cb, method);
            var thenProp = promiseObj.getProperty("then").cast(JSFunction.class);
            // Registers only a fulfilment handler. Unlike getURLAsync, no rejection handler is
            // passed.
            thenProp.invoke(promiseObj, jsCb);
            // Promise reactions are queued as jobs, so draining the queue here lets cb run now if
            // the promise is already settled.
            QuickJSUtils.executePendingJobs(mJSContext);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public final void stopSessionForReport(int lastPosition, AtomicReference<SessionReport> result) {
        JSValue jsonResult = mObject.getProperty("stopStreamingSession").cast(JSFunction.class).invoke(mObject, mJSContext.createJSNumber(lastPosition));
        // Only an object result is read. For any other value, such as undefined, result keeps the
        // value the caller set, which is null from stopStreamingSession.
        if (jsonResult instanceof JSObject) {
            // The report is the sessionReport property of the returned object, wrapped in a
            // SessionReport.
            result.set(new SessionReport(jsonResult.cast(JSObject.class).getProperty("sessionReport").cast(JSObject.class)));
        }
        // Pending jobs are drained after the report has been read.
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    public final void fetchSessionReport(AtomicReference<SessionReport> result) {
        // The script's stopStreamingSession is called with no arguments.
        JSValue jsonResult = mObject.getProperty("stopStreamingSession").cast(JSFunction.class).invoke(mObject);
        if (jsonResult instanceof JSObject) {
            result.set(new SessionReport(jsonResult.cast(JSObject.class).getProperty("sessionReport").cast(JSObject.class)));
        }
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    public final void getURLAsync(String url, MotorJSValueCallback cb) {
        JSValue promiseFn = mObject.getProperty("getURL");
        // The url becomes a JS string argument, and the returned value is treated as a
        // promise-like object.
        JSObject promiseObj = promiseFn.cast(JSFunction.class)
                .invoke(mObject, mJSContext.createJSString(url))
                .cast(JSObject.class);
        try {
            var hostCb = MotorJSValueCallback.class;
            var method = Method.create(Void.class, hostCb.getMethod("callback", JSValue.class));
            var jsCb = mJSContext.createJSFunction(cb, method);
            // Turns a rejection into cb.callback(null), so the waiting getURL caller is released
            // with a null result; the rejection reason is ignored.
            MotorJSValueCallback onRejected = new MotorJSValueCallback() {
                @Override
                public void callback(JSValue reason) {
                    cb.callback(null);
                }
            };
            // Reuses the same Method descriptor, because onRejected has the same callback(JSValue)
            // signature.
            var jsOnRejected = mJSContext.createJSFunction(onRejected, method);
            var thenProp = promiseObj.getProperty("then").cast(JSFunction.class);
            // Passes the fulfilment handler and the rejection handler as the two arguments of
            // then.
            thenProp.invoke(promiseObj, jsCb, jsOnRejected);
            QuickJSUtils.executePendingJobs(mJSContext);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public final void notifyPrecacheEnded() {
        // The script's return value is ignored.
        mObject.getProperty("precacheEnded").cast(JSFunction.class).invoke(mObject);
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    public final void invokeStartStreamingSession(String url, String cdnInfos) {
        // Looked up at call time, so the property mObject holds at that moment is what gets
        // called.
        var fn = mObject.getProperty("startStreamingSession").cast(JSFunction.class);
        fn.invoke(mObject, mJSContext.createJSString(url),
                mJSContext.createJSString(cdnInfos));
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    /**
     * Unlike the other engine-thread methods, the status queries do not drain pending jobs; the
     * result is cast to a JS number and converted to int.
     */
    public final void queryVideoMulticastStatus(AtomicInteger videoStatus) {
        JSValue jsResult = mObject.getProperty("getVideoMulticastStatus").cast(JSFunction.class).invoke(mObject);
        videoStatus.set(jsResult.cast(JSNumber.class).getInt());
    }

    public final void queryAudioMulticastStatus(AtomicInteger audioStatus) {
        JSValue jsResult = mObject.getProperty("getAudioMulticastStatus").cast(JSFunction.class).invoke(mObject);
        audioStatus.set(jsResult.cast(JSNumber.class).getInt());
    }

    public final void queryDataMulticastStatus(AtomicInteger dataStatus) {
        JSValue jsResult = mObject.getProperty("getDataMulticastStatus").cast(JSFunction.class).invoke(mObject);
        dataStatus.set(jsResult.cast(JSNumber.class).getInt());
    }

    public int getVideoMulticastStatus() {
        // Starts at 0, which is what the caller gets if the task has not stored a value when
        // execute returns.
        AtomicInteger result = new AtomicInteger();
        mCoreExecutor.execute(() -> queryVideoMulticastStatus(result));
        return result.get();
    }

    public int getAudioMulticastStatus() {
        // Same pattern as getVideoMulticastStatus, using the script's getAudioMulticastStatus.
        AtomicInteger result = new AtomicInteger();
        mCoreExecutor.execute(() -> queryAudioMulticastStatus(result));
        return result.get();
    }

    public int getDataMulticastStatus() {
        // Same pattern as getVideoMulticastStatus, using the script's getDataMulticastStatus.
        AtomicInteger result = new AtomicInteger();
        mCoreExecutor.execute(() -> queryDataMulticastStatus(result));
        return result.get();
    }

    public final void queryNanoCDNUsed(AtomicBoolean result) {
        JSValue jsJs = mObject.getProperty("isNanoCDNUsed").cast(JSFunction.class).invoke(mObject);
        // The script result is cast to a JS boolean.
        result.set(jsJs.cast(JSBoolean.class).getBoolean());
    }

    public boolean isNanoCDNUsed() {
        // Defaults to false, which is returned if nothing has been stored when execute returns.
        AtomicBoolean result = new AtomicBoolean(false);
        mCoreExecutor.execute(() -> queryNanoCDNUsed(result));
        return result.get();
    }

    ////////////////////////////////////////////////////////////////
}
