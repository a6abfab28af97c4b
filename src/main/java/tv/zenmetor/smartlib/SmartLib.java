/*
 * Exposes a Java API over a JavaScript object that CoreEngine hands out under the name "SmartLib"
 * inside its QuickJS context. Each public method passes a lambda to CoreEngine.getSingleton, and a
 * static helper below looks up the named JS function on that object, converts the Java arguments
 * to JS values and invokes it. Results come back through AtomicReference or AtomicBoolean holders
 * that the caller reads once getSingleton returns, except getQuery and getURL, which block until a
 * callback from the JS side stores the value. Helpers whose JS calls may queue promise jobs call
 * QuickJSUtils.executePendingJobs before returning, so that work runs before control goes back to
 * the caller. The current player handler and the app state manager are shared state that init,
 * attachPlayer, detachPlayer and release read and replace.
 */
package tv.zenmetor.smartlib;

import android.content.Context;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.CoreMemory;
import tv.zenmetor.smartlib.engine.executor.MotorJSStringCallback;
import tv.zenmetor.smartlib.engine.executor.MotorJSValueCallback;
import tv.zenmetor.smartlib.engine.manager.AppStateManager;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;
import tv.zenmetor.smartlib.network.NanoCDNHostManager;
import tv.zenmetor.smartlib.request.RequestManager;
import tv.zenmetor.smartlib.session.SessionReport;
import tv.zenmetor.smartlib.session.analytics.AnalyticsSession;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionOptions;

 /**
  * One shared object per process through getInstance. The static helpers take the JS object as a
  * parameter and keep no state of their own, which lets them be passed as lambdas or method
  * references; releaseJsObject is the one instance helper because it clears fields.
  */
 public class SmartLib {
    /**
     * Filled on the first getInstance call. It is public and not final, so code outside the class
     * can reassign it, and getInstance then returns whatever was stored.
     */
    public static SmartLib instance = null;

    /**
     * Handler of the player currently known to the JS side, or null. attachPlayer replaces it.
     * detachPlayer clears it only when JS confirms the detach, and releaseJsObject also clears it.
     * getListener hands it out.
     */
    public PlayerAdapterHandler playerHandler;
    /**
     * Built by the first init or initAnalytics call, using that call's Context, and reused after
     * that. Its init runs on every init or initAnalytics call, and its release runs in
     * releaseJsObject.
     */
    public AppStateManager appStateManager;


    /**
     * Force teardown disabled.
     */
    public static final int FORCE_TEARDOWN_DISABLED = -1;
    /**
     * Default force teardown mode.
     */
    public static final int FORCE_TEARDOWN_DEFAULT = 0;
    /**
     * Force teardown enabled.
     */
    public static final int FORCE_TEARDOWN_ENABLED = 1;

    /**
     * Playback session has ended normally.
     */
    public static final int BPSessionEndsNormally = 200;
    /**
     * The asset format is not supported.
     */
    public static final int BPFormatNotSupportedError = 3001;
    /**
     * Playback failed due to a decoding error.
     */
    public static final int BPDecodingError = 3002;
    /**
     * Network or timeout error.
     */
    public static final int BPNetworkingError = 3003;
    /**
     * Playback failed due to an access right error.
     */
    public static final int BPAccessRightError = 3004;
    /**
     * Unspecified error.
     */
    public static final int BPUnspecifiedError = 3005;

    /**
     * Java side of the object handed to the JS registerNanoCDNReceiver. applyNanoCDNReceiver looks
     * up all three methods by name and parameter types through reflection, so renaming a method or
     * changing a signature breaks that lookup.
     */
    public interface NanoCDNReceiver {
        void onNanoCDNFound(String host, String profile);
        void onNanoCDNNotFound(String host);
        void onNanoCDNLost(String host);
    }

    /**
     * Creates the object lazily and returns the same one on later calls, as long as the public
     * field is not reassigned.
     */
    public static SmartLib getInstance() {
        if (instance == null) {
            instance = new SmartLib();
        }
        return instance;
    }

    public String getVersion() {
        // Before engine init the method logs, prints the stack and returns a placeholder version
        // instead of touching the JS context.
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return "00.00.00";
        }
        // The holder starts as "". If the lambda has not stored a version by the time getSingleton
        // returns, "" is what the caller gets.
        final AtomicReference<String> result = new AtomicReference<>("");
        CoreEngine.getInstance().getSingleton("SmartLib", smartLibSingleton -> queryVersion(result, smartLibSingleton));
        return result.get();
    }

    public String getQuery() {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return "";
        }

        final AtomicReference<String> result = new AtomicReference<>("");
        // The JS side delivers the query later through a promise. notifyCallback() must come after
        // result.set so that the thread in waitCallback reads the value that was just stored.
        MotorJSValueCallback getQuery = new MotorJSValueCallback() {
            @Override
            public void callback(JSValue query) {
                // The resolved value must be a JS string, because the cast expects one.
                result.set(query.cast(JSString.class).getString());
                notifyCallback();
            }
        };

        // invokeGetQuery attaches this callback to the promise from the JS getQuery and drains the
        // job queue.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> invokeGetQuery(getQuery, jsObject));

        // Blocks the calling thread until notifyCallback runs in the callback above. The value
        // read afterwards is therefore the resolved query and not the initial empty string.
        getQuery.waitCallback();

        return result.get();
    }

    public SessionReport getSessionReport() {
        // Returns null both before engine init and, through readSessionReport, when the JS object
        // has no current session object.
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return null;
        }
        final AtomicReference<SessionReport> result = new AtomicReference<>(null);
        CoreEngine.getInstance().getSingleton("SmartLib",  jsObject -> readSessionReport(result, jsObject));
        return result.get();
    }

    public void init(Context context, String configurationURL, String accountId, String customerId) {
        // The engine is initialized with this Context on every call, before the app state manager
        // or the JS object is touched.
        CoreEngine.getInstance().init(context);

        if (appStateManager == null) {
            // The manager is created only once. A later init with a different Context keeps the
            // manager built from the first one.
            appStateManager = new AppStateManager(context, CoreEngine.getInstance());
        }
        // Runs on every call, not only when the manager was just created.
        appStateManager.init();

        // Forwards the configuration URL and both ids to the JS init, then drains the pending job
        // queue (see invokeInit).
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> invokeInit(configurationURL, accountId, customerId, jsObject));
    }

    public void initAnalytics(Context context, String configurationURL) {
        // Same engine and app state setup as init, so the two entry points share one
        // AppStateManager. Only the JS call differs.
        CoreEngine.getInstance().init(context);

        if (appStateManager == null) {
            appStateManager = new AppStateManager(context, CoreEngine.getInstance());
        }
        appStateManager.init();

        // Only the configuration URL goes to the JS initAnalytics. The pending jobs run right
        // after the call.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> invokeInitAnalytics(configurationURL, jsObject));
    }

    public boolean isInitialized() {
        // Returns false silently when the engine is not up. Otherwise it reports the JS object's
        // own flag, so the engine can be running while this still returns false.
        if (!CoreEngine.getInstance().isInitialized()) {
            return false;
        }
        final AtomicBoolean result = new AtomicBoolean(false);
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> queryInitialized(result, jsObject));
        return result.get();
    }

    public boolean isAnalyticsInitialized() {
        // Same two-step check as isInitialized, but it reads the analytics flag from the JS
        // object.
        if (!CoreEngine.getInstance().isInitialized()) {
            return false;
        }
        final AtomicBoolean result = new AtomicBoolean(false);
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> queryAnalyticsInitialized(result, jsObject));
        return result.get();
    }

    public void registerNanoCDNReceiver(NanoCDNReceiver receiver) {
        // No init check here. A null receiver is passed to JS as undefined (see
        // applyNanoCDNReceiver).
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyNanoCDNReceiver(receiver, jsObject));
    }

    public void attachPlayer(Object player) {
        // Same as attachPlayer(player, null).
        attachPlayer(player, null);
    }

    public void attachPlayer(Object player, Object mediaItem) {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return;
        }
        // The player manager builds the handler for this player and media item. If it returns
        // null, JS receives undefined and playerHandler ends up null.
        final PlayerAdapterHandler newPlayerHandler = CoreEngine.getInstance().getPlayerManager().attachPlayer(player, mediaItem);
        // JS is told about the new handler before the previous one is detached below.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> invokeAttachPlayer(newPlayerHandler, jsObject));

        // The previous handler is detached from the singleton and from its player on this thread.
        // This happens before the new handler is attached, so the two are never attached together.
        if (playerHandler != null) {
            playerHandler.detachPlayerFromSmartLibSingleton();
            playerHandler.detachPlayerOnSameThread();
        }

        if (newPlayerHandler != null) {
            newPlayerHandler.attachPlayerFromSmartLibSingleton();
        }
        // Stored last, so the previous handler can still be reached through the field until the
        // swap is complete.
        playerHandler = newPlayerHandler;
    }

    public void detachPlayer() {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return;
        }
        final AtomicBoolean result = new AtomicBoolean(false);
        // The JS detachPlayer returns a boolean that decides whether the Java-side handler is
        // released.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> queryDetachPlayer(result, jsObject));
        // When JS returns false, or no handler is held, the handler is kept and nothing else
        // changes.
        if (result.get() && playerHandler != null) {
            playerHandler.detachPlayerFromSmartLibSingleton();
            playerHandler.detachPlayerOnSameThread();
            playerHandler = null;
        }
    }

    public Object getListener() {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return null;
        }
        // The listener is the current player handler, or null if no player is attached.
        return playerHandler;
    }

    public void setDeviceType(String deviceType) {
        // Like the other plain setters, this skips the init check and sends the string as a JS
        // string.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyDeviceType(deviceType, jsObject));
    }

    public void setUUID(String uuid) {
        // Sent to the JS setUUID unchanged, as a JS string.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyUUID(uuid, jsObject));
    }

    public void setOption(int optionCode, int value) {
        // The three setOption overloads differ only in the JS type the value becomes (number,
        // boolean or string). All of them go through applyOption, with optionCode sent as a JS
        // number.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyIntOption(optionCode, value, jsObject));
    }

    public void setOption(int optionCode, boolean value) {
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyBooleanOption(optionCode, value, jsObject));
    }

    public void setOption(int optionCode, String value) {
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyStringOption(optionCode, value, jsObject));
    }

    public void setCustomParameter(String customName, String customValue) {
        // The name and value are both sent as JS strings to the JS setCustomParameter.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyCustomParameter(customName, customValue, jsObject));
    }

    public void resetCustomParameters() {
        // Calls the JS resetCustomParameters with no arguments and reads no result.
        CoreEngine.getInstance().getSingleton("SmartLib", SmartLib::callResetCustomParameters);
    }

    public void setUserAgent(String userAgent) {
        // Update the request handler as well as the JS side
        CoreEngine.getInstance().getRequestHandler().setUserAgent(userAgent);
        // The request handler is updated before the JS object, so Java-side requests already use
        // the new agent when the JS call runs.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyUserAgent(userAgent, jsObject));
    }

    public void startStreamingSession(String url, String externalSessionId) {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return;
        }
        // Both strings are passed to the JS startStreamingSession, and the jobs it queues are
        // drained (see invokeStartStreamingSession).
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> invokeStartStreamingSession(url, externalSessionId, jsObject));
    }

    public StreamingSession createStreamingSession() {
        // Without options, the JS createStreamingSession is called with no argument at all, not
        // with undefined.
        return createStreamingSession(null);
    }

    /**
     * @param options session options, may be null
     */
    public StreamingSession createStreamingSession(StreamingSessionOptions options) {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return null;
        }
        final AtomicReference<StreamingSession> result = new AtomicReference<>(null);
        // The result stays null if the lambda has not stored a session by the time getSingleton
        // returns.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> createJsStreamingSession(options, result, jsObject));
        return result.get();
    }

    public AnalyticsSession createAnalyticsSession() {
        return createAnalyticsSession(null);
    }

    /**
     * @param options session options, may be null
     */
    public AnalyticsSession createAnalyticsSession(StreamingSessionOptions options) {
        // The check is the same engine check used everywhere else. Only the log message names
        // initAnalytics.
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().initAnalytics(...) before any calls.");
            Thread.dumpStack();
            return null;
        }
        final AtomicReference<AnalyticsSession> result = new AtomicReference<>(null);
        // Wraps the JS session object the same way as createStreamingSession, but goes through the
        // JS createAnalyticsSession.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> createJsAnalyticsSession(options, result, jsObject));
        return result.get();
    }

    public SessionReport stopStreamingSession() {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return null;
        }
        final AtomicReference<SessionReport> result = new AtomicReference<>(null);
        // Stops the current session without naming an id. The report is null when the JS call
        // returns a non-object.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> stopSessionAndReport(result, jsObject));
        return result.get();
    }

    public SessionReport stopStreamingSession(int sessionId) {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return null;
        }
        final AtomicReference<SessionReport> result = new AtomicReference<>(null);
        // The id is sent as a JS number to the same JS stopStreamingSession that the no-argument
        // overload uses.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> stopStreamingSessionById(sessionId, result, jsObject));
        return result.get();
    }

    public String getURL(String resource) {
        if (!CoreEngine.getInstance().isInitialized()) {
            LoggerManager.getInstance().printErrorLogs("BpkSmartLib", "Please call SmartLib.getInstance().init(...) before any calls.");
            Thread.dumpStack();
            return "";
        }

        // Logs the calling thread, because this method blocks it in waitCallback below.
        LoggerManager.getInstance().printDebugLogs("BpkSmartLib", "Current thread: " + Thread.currentThread());

        final AtomicReference<String> result = new AtomicReference<>("");
        // Same handshake as getQuery: the URL is stored before notifyCallback() wakes the thread waiting
        // below.
        MotorJSStringCallback getURL = new MotorJSStringCallback() {
            @Override
            public void callback(String url) {
                result.set(url);
                notifyCallback();
            }
        };

        // invokeGetURL passes the resource and this callback to the JS getURL and drains the job
        // queue.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> invokeGetURL(resource, getURL, jsObject));

        // Waits for notifyCallback from the callback above. The URL read next is the one the JS
        // side delivered.
        getURL.waitCallback();

        return result.get();
    }

    public void release() {
        // Release does anything only after engine init; otherwise it just logs a warning.
        if (CoreEngine.getInstance().isInitialized()) {

            if (playerHandler != null) {
                // The player is detached on this thread first. releaseJsObject later clears the
                // handler's link to the singleton.
                playerHandler.detachPlayerOnSameThread();
            }

            // The JS release, the field cleanup and the CoreMemory release all run inside this
            // lambda, in that order.
            CoreEngine.getInstance().getSingleton("SmartLib", this::releaseJsObject);

        } else {
            LoggerManager.getInstance().printWarnLogs("BpkSmartLib", "SmartLib was not initialized when released");
        }
    }

    /**
     * Use this method if you want change the force teardown value applied into the SmartLib instance.
     * @param forceTeardown set to one of the defined values.
     */
    public void setForceTeardown(int forceTeardown) {
        // The value goes to JS unchecked, as a JS number. Any int is forwarded, not only -1, 0 or
        // 1.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyForceTeardown(forceTeardown, jsObject));
    }

    /**
     * Use this method if you want to change the default retry delay value applied into the SmartLib instance.
     * @param delay set to the value you want
     */
    public void setNanoCDNResolvingRetryDelay(long delay) {
        // The delay is forwarded as a JS number with no range check.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyNanoCDNResolvingRetryDelay(delay, jsObject));
    }

    /**
     * Use this method if you want to change the default value of the NanoCDN resolving HTTPS flag applied into the SmartLib instance.
     * @param nanoCDNResolvingHttpsEnabled set to the value you want
     */
    public void setNanoCDNHttpsEnabled(boolean nanoCDNResolvingHttpsEnabled) {
        // The flag is forwarded as a JS boolean.
        CoreEngine.getInstance().getSingleton("SmartLib", jsObject -> applyNanoCDNHttpsEnabled(nanoCDNResolvingHttpsEnabled, jsObject));
    }

    /**
     * Call this method if you need NanoCDN to stop and restart the resolving process
     */
    public void restartNanoCDNResolving() {
        // The jobs queued by the JS restart are drained inside callRestartNanoCDNResolving.
        CoreEngine.getInstance().getSingleton("SmartLib", SmartLib::callRestartNanoCDNResolving);
    }

    public RequestManager getRequestManager() {
        // Builds a new manager around the engine on every call. Callers that need one instance
        // must keep the object.
        return new RequestManager(CoreEngine.getInstance());
    }

    public NanoCDNHostManager getNanoCDNHostManager() {
        // Like getRequestManager, this returns a new wrapper on each call.
        return new NanoCDNHostManager(CoreEngine.getInstance());
    }


    /* --- Callmethods --- */

    public static void queryVersion(AtomicReference<String> versionResponse, JSObject jsObject) {
        JSFunction getVersion = jsObject.getProperty("getVersion").cast(JSFunction.class);
        // The JS getVersion is invoked with the SmartLib object as this and must return a string
        // for the cast to succeed.
        JSValue result = getVersion.invoke(jsObject);
        versionResponse.set(result.cast(JSString.class).getString());
    }

    public static void queryInitialized(AtomicBoolean result, JSObject jsObject) {
        JSFunction isInitialized = jsObject.getProperty("isInitialized").cast(JSFunction.class);
        // The JS result must be a JS boolean, because the cast expects one.
        JSValue resultValue = isInitialized.invoke(jsObject);
        result.set(resultValue.cast(JSBoolean.class).getBoolean());
    }

    public static void queryAnalyticsInitialized(AtomicBoolean result, JSObject jsObject) {
        JSFunction isAnalyticsInitialized = jsObject.getProperty("isAnalyticsInitialized").cast(JSFunction.class);
        JSValue resultValue = isAnalyticsInitialized.invoke(jsObject);
        result.set(resultValue.cast(JSBoolean.class).getBoolean());
    }

    public static void queryDetachPlayer(AtomicBoolean result, JSObject jsObject) {
        JSFunction detachPlayer = jsObject.getProperty("detachPlayer").cast(JSFunction.class);
        JSValue resultValue = detachPlayer.invoke(jsObject);
        // The JS detachPlayer's boolean tells detachPlayer whether to release the Java handler.
        result.set(resultValue.cast(JSBoolean.class).getBoolean());
    }

    public static void readSessionReport(AtomicReference<SessionReport> result, JSObject jsObject) {
        // Reads the report of the current session, if there is one
        JSValue sessionValue = jsObject.getProperty("session");

        // When session is missing, undefined or another non-object, result stays null.
        if (sessionValue instanceof JSObject) {
            JSObject sessionObject = sessionValue.cast(JSObject.class);
            // Once a session object exists, its sessionReport property is expected to be an object
            // and is wrapped as is.
            JSObject sessionReportObject = sessionObject.getProperty("sessionReport").cast(JSObject.class);
            SessionReport sessionReport = new SessionReport(sessionReportObject);
            result.set(sessionReport);
        }
    }

    public static void stopSessionAndReport(AtomicReference<SessionReport> result, JSObject jsObject) {
        // The context is fetched before the JS call so the job queue can be drained afterwards.
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction stopStreamingSession = jsObject.getProperty("stopStreamingSession").cast(JSFunction.class);
        JSValue stopResult = stopStreamingSession.invoke(jsObject);

        // Only an object result carries a sessionReport. Any other result leaves the holder at
        // null.
        if (stopResult instanceof JSObject) {
            JSObject sessionReportObject = stopResult.cast(JSObject.class).getProperty("sessionReport").cast(JSObject.class);
            result.set(new SessionReport(sessionReportObject));
        }

        // Runs whether or not a report was found, so the jobs queued by the stop always run.
        QuickJSUtils.executePendingJobs(jsContext);
    }

    public static void stopStreamingSessionById(int sessionId, AtomicReference<SessionReport> result, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction stopStreamingSession = jsObject.getProperty("stopStreamingSession").cast(JSFunction.class);
        // The session id is converted to a JS number and is the only argument.
        JSValue stopResult = stopStreamingSession.invoke(jsObject, jsContext.createJSNumber(sessionId));

        if (stopResult instanceof JSObject) {
            JSObject sessionReportObject = stopResult.cast(JSObject.class).getProperty("sessionReport").cast(JSObject.class);
            result.set(new SessionReport(sessionReportObject));
        }

        QuickJSUtils.executePendingJobs(jsContext);
    }

    public static void invokeGetQuery(MotorJSValueCallback callback, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();

        // getQuery returns a promise, the callback is chained with then
        JSFunction getQuery = jsObject.getProperty("getQuery").cast(JSFunction.class);
        // The return value is treated as an object with a then function, such as a promise.
        JSObject query = getQuery.invoke(jsObject).cast(JSObject.class);
        try {
            // The Java callback becomes a JS function by looking up its callback(JSValue) method
            // through reflection. That JS function is passed to then, so it runs when the promise
            // settles with a value.
            query.getProperty("then").cast(JSFunction.class).invoke(query, jsContext.createJSFunction(callback, Method.create(Void.class, MotorJSValueCallback.class.getMethod("callback", JSValue.class))));

            // Draining the job queue is what lets a resolved promise invoke the then handler, and
            // so call notifyCallback.
            QuickJSUtils.executePendingJobs(jsContext);
        } catch (NoSuchMethodException e) {
            // If the reflective lookup fails, then is never called. Only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    public static void invokeInitAnalytics(String configurationFileUrl, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction initAnalytics = jsObject.getProperty("initAnalytics").cast(JSFunction.class);
        // The URL is converted with QuickJSUtils.toJS and is the only argument.
        initAnalytics.invoke(jsObject, QuickJSUtils.toJS(jsContext, configurationFileUrl));

        // Runs the jobs the JS initAnalytics queued before returning.
        QuickJSUtils.executePendingJobs(jsContext);
    }

    public static void createJsStreamingSession(StreamingSessionOptions options, AtomicReference<StreamingSession> result, JSObject jsObject) {
        JSValue streamingSessionJSObject;
        // With null options the JS function gets no argument. Otherwise it gets the options' own
        // JS object.
        if (options == null) {
            JSFunction createStreamingSession = jsObject.getProperty("createStreamingSession").cast(JSFunction.class);
            streamingSessionJSObject = createStreamingSession.invoke(jsObject);
        } else {
            JSObject streamingSessionJSOptions = options.getJSObject();

            JSFunction createStreamingSession = jsObject.getProperty("createStreamingSession").cast(JSFunction.class);
            streamingSessionJSObject = createStreamingSession.invoke(jsObject, streamingSessionJSOptions);
        }

        // The JS result must be an object. It is wrapped as is in a new StreamingSession.
        JSObject streamingSessionObject = streamingSessionJSObject.cast(JSObject.class);
        StreamingSession streamingSession = new StreamingSession(streamingSessionObject);
        result.set(streamingSession);
    }

    public static void createJsAnalyticsSession(StreamingSessionOptions options, AtomicReference<AnalyticsSession> result, JSObject jsObject) {
        JSValue analyticsSessionJSObject;
        // Mirrors createJsStreamingSession: no argument for null options, otherwise the options'
        // JS object.
        if (options == null) {
            JSFunction createAnalyticsSession = jsObject.getProperty("createAnalyticsSession").cast(JSFunction.class);
            analyticsSessionJSObject = createAnalyticsSession.invoke(jsObject);
        } else {
            JSObject analyticsSessionJSOptions = options.getJSObject();

            JSFunction createAnalyticsSession = jsObject.getProperty("createAnalyticsSession").cast(JSFunction.class);
            analyticsSessionJSObject = createAnalyticsSession.invoke(jsObject, analyticsSessionJSOptions);
        }

        // The JS result must be an object for the cast before it is wrapped.
        JSObject analyticsSessionObject = analyticsSessionJSObject.cast(JSObject.class);
        AnalyticsSession analyticsSession = new AnalyticsSession(analyticsSessionObject);
        result.set(analyticsSession);
    }

    public static void invokeInit(String configurationFileUrl, String accountId, String customerId, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();

        // Run the jobs queued by init
        JSFunction init = jsObject.getProperty("init").cast(JSFunction.class);
        // All three strings go through QuickJSUtils.toJS, in the order URL, account id, customer
        // id.
        init.invoke(jsObject, QuickJSUtils.toJS(jsContext, configurationFileUrl), QuickJSUtils.toJS(jsContext, accountId), QuickJSUtils.toJS(jsContext, customerId));

        QuickJSUtils.executePendingJobs(jsContext);
    }

    public static void invokeAttachPlayer(PlayerAdapterHandler player, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSValue playerJSValue;
        // A null handler is sent to JS as undefined, which the JS side sees as no player.
        if (player != null) {
            playerJSValue = player.getJSPlayerAdapter();
        } else {
            playerJSValue = jsContext.createJSUndefined();
        }
        JSFunction attachPlayer = jsObject.getProperty("attachPlayer").cast(JSFunction.class);
        // The second argument is always undefined.
        attachPlayer.invoke(jsObject, playerJSValue, jsContext.createJSUndefined());
    }

    public static void invokeGetURL(String resource, MotorJSStringCallback callback, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();

        // getURL delivers its result through the given callback
        try {
            JSFunction getURL = jsObject.getProperty("getURL").cast(JSFunction.class);
            // The resource becomes a JS string. The callback's callback(String) method is found
            // through reflection and wrapped as the JS function that receives the URL.
            getURL.invoke(jsObject, jsContext.createJSString(resource), jsContext.createJSFunction(callback, Method.create(Void.class, MotorJSStringCallback.class.getMethod("callback", String.class))));

            // Draining the jobs lets any deferred JS work run, so the URL can reach the callback.
            QuickJSUtils.executePendingJobs(jsContext);
        } catch (NoSuchMethodException e) {
            // If the lookup fails, getURL is not invoked. Only the stack trace is printed.
            e.printStackTrace();
        }
    }

    public static void callResetCustomParameters(JSObject jsObject) {
        JSFunction resetCustomParameters = jsObject.getProperty("resetCustomParameters").cast(JSFunction.class);
        // Invoked with no arguments, and its result is ignored.
        resetCustomParameters.invoke(jsObject);
    }

    public static void callRestartNanoCDNResolving(JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();

        JSFunction restartNanoCDNResolving = jsObject.getProperty("restartNanoCDNResolving").cast(JSFunction.class);
        // The jobs queued by the restart run right after the call, before returning.
        restartNanoCDNResolving.invoke(jsObject);

        QuickJSUtils.executePendingJobs(jsContext);
    }

    public static void invokeStartStreamingSession(String url, String externalSessionId, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();

        // Run the jobs queued by startStreamingSession
        JSFunction startStreamingSession = jsObject.getProperty("startStreamingSession").cast(JSFunction.class);
        // The URL and the external session id are both sent as JS strings, in that order.
        startStreamingSession.invoke(jsObject, jsContext.createJSString(url),jsContext.createJSString(externalSessionId));

        QuickJSUtils.executePendingJobs(jsContext);
    }

    public final void releaseJsObject(JSObject jsObject) {
        JSFunction release = jsObject.getProperty("release").cast(JSFunction.class);
        // The JS object is released first, and the Java-side handler and manager are cleaned up
        // afterwards.
        release.invoke(jsObject);

        // Only the singleton-side detach happens here. release already ran
        // detachPlayerOnSameThread before this lambda.
        if (playerHandler != null) {
            playerHandler.detachPlayerFromSmartLibSingleton();
            playerHandler = null;
        }

        // appStateManager is not set to null, so a later init calls init on the same manager
        // again.
        if (appStateManager != null) {
            appStateManager.release();
        }

        // The CoreMemory release comes last, after the JS release and the cleanup above.
        CoreMemory.getInstance().release();
    }

    public static void applyForceTeardown(int forceTeardown, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction stopStreamingSession = jsObject.getProperty("setForceTeardown").cast(JSFunction.class);
        // The int is converted to a JS number and passed to the JS setForceTeardown.
        stopStreamingSession.invoke(jsObject, jsContext.createJSNumber(forceTeardown));
    }

    public static void applyNanoCDNResolvingRetryDelay(long delay, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setNanoCDNResolvingRetryDelay = jsObject.getProperty("setNanoCDNResolvingRetryDelay").cast(JSFunction.class);
        // A long delay becomes a JS number. JS numbers are doubles, so values beyond 2^53 lose
        // precision.
        setNanoCDNResolvingRetryDelay.invoke(jsObject, jsContext.createJSNumber(delay));
    }

    public static void applyNanoCDNHttpsEnabled(boolean nanoCDNResolvingHttpsEnabled, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setNanoCDNHttpsEnabled = jsObject.getProperty("setNanoCDNHttpsEnabled").cast(JSFunction.class);
        // The flag becomes a JS boolean argument.
        setNanoCDNHttpsEnabled.invoke(jsObject, jsContext.createJSBoolean(nanoCDNResolvingHttpsEnabled));
    }

    public static void applyDeviceType(String deviceType, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setDeviceType = jsObject.getProperty("setDeviceType").cast(JSFunction.class);
        // The device type is sent as a JS string.
        setDeviceType.invoke(jsObject, jsContext.createJSString(deviceType));
    }

    public static void applyUUID(String uuid, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setUUID = jsObject.getProperty("setUUID").cast(JSFunction.class);
        // The UUID is sent as a JS string.
        setUUID.invoke(jsObject, jsContext.createJSString(uuid));
    }

    public static void applyIntOption(int optionCode, int value, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The int becomes a JS number before applyOption adds the option code.
        applyOption(optionCode, jsContext.createJSNumber(value), jsObject);
    }

    public static void applyBooleanOption(int optionCode, boolean value, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The boolean becomes a JS boolean before applyOption adds the option code.
        applyOption(optionCode, jsContext.createJSBoolean(value), jsObject);
    }

    public static void applyStringOption(int optionCode, String value, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The string becomes a JS string before applyOption adds the option code.
        applyOption(optionCode, jsContext.createJSString(value), jsObject);
    }

    public static void applyOption(int optionCode, JSValue optionValue, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setOption = jsObject.getProperty("setOption").cast(JSFunction.class);
        // The arguments go in the order option code (as a JS number), then the typed value. For
        // example, setOption(5, true) calls setOption(5, true) in JS.
        setOption.invoke(jsObject, jsContext.createJSNumber(optionCode), optionValue);
    }

    public static void applyUserAgent(String userAgent, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setUserAgent = jsObject.getProperty("setUserAgent").cast(JSFunction.class);
        // Only the JS copy of the agent is set here. The request handler is updated in
        // setUserAgent.
        setUserAgent.invoke(jsObject, jsContext.createJSString(userAgent));
    }

    public static void applyCustomParameter(String customName, String customValue, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setCustomParameter = jsObject.getProperty("setCustomParameter").cast(JSFunction.class);
        // The name comes first and the value second, both as JS strings.
        setCustomParameter.invoke(jsObject, jsContext.createJSString(customName), jsContext.createJSString(customValue));
    }

    public static void applyNanoCDNReceiver(NanoCDNReceiver receiver, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction registerNanoCDNReceiver = jsObject.getProperty("registerNanoCDNReceiver").cast(JSFunction.class);

        JSValue receiverJSObject;
        // A null receiver is registered as undefined. No wrapper object is built.
        if (receiver != null) {
            // A fresh JS object gets one property per NanoCDNReceiver method. Each property is a
            // JS function that calls the Java receiver.
            receiverJSObject = jsContext.createJSObject();
            try {
                JSObject receiverObject = receiverJSObject.cast(JSObject.class);

                // Each lookup uses the exact parameter types, so the JS side must call these
                // functions with matching string arguments.
                Method onNanoCDNFoundMethod = Method.create(Void.class, NanoCDNReceiver.class.getMethod("onNanoCDNFound", String.class, String.class));
                JSFunction onNanoCDNFoundFunction = jsContext.createJSFunction(receiver, onNanoCDNFoundMethod);
                receiverObject.setProperty("onNanoCDNFound", onNanoCDNFoundFunction);

                Method onNanoCDNNotFoundMethod = Method.create(Void.class, NanoCDNReceiver.class.getMethod("onNanoCDNNotFound", String.class));
                JSFunction onNanoCDNNotFoundFunction = jsContext.createJSFunction(receiver, onNanoCDNNotFoundMethod);
                receiverObject.setProperty("onNanoCDNNotFound", onNanoCDNNotFoundFunction);

                Method onNanoCDNLostMethod = Method.create(Void.class, NanoCDNReceiver.class.getMethod("onNanoCDNLost", String.class));
                JSFunction onNanoCDNLostFunction = jsContext.createJSFunction(receiver, onNanoCDNLostMethod);
                receiverObject.setProperty("onNanoCDNLost", onNanoCDNLostFunction);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            receiverJSObject = jsContext.createJSUndefined();
        }
        // The wrapper object, or undefined, is the only argument.
        registerNanoCDNReceiver.invoke(jsObject, receiverJSObject);
    }

    /* --- Calls of the callback classes (BooleanArgCallback, BooleanStateCallback, IntArgCallback,
     * SessionOptionsCallback, StringArgCallback, StringResultCallback, TwoStringCallback) --- */

    public static void applyDebugMode(boolean debugMode, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The debug flag becomes a JS boolean.
        JSFunction setDebugMode = jsObject.getProperty("setDebugMode").cast(JSFunction.class);
        setDebugMode.invoke(jsObject, jsContext.createJSBoolean(debugMode));
    }

    public static void fetchSessionActive(AtomicBoolean result, JSObject jsObject) {
        // The JS result must be a boolean for the cast to succeed.
        JSFunction isSessionActive = jsObject.getProperty("isSessionActive").cast(JSFunction.class);
        result.set(isSessionActive.invoke(jsObject).cast(JSBoolean.class).getBoolean());
    }

    public static void fetchPlaying(AtomicBoolean result, JSObject jsObject) {
        // Same pattern as fetchSessionActive, using the JS isPlaying.
        JSFunction isPlaying = jsObject.getProperty("isPlaying").cast(JSFunction.class);
        result.set(isPlaying.invoke(jsObject).cast(JSBoolean.class).getBoolean());
    }

    public static void fetchLive(AtomicBoolean result, JSObject jsObject) {
        // Same pattern, using the JS isLive.
        JSFunction isLive = jsObject.getProperty("isLive").cast(JSFunction.class);
        result.set(isLive.invoke(jsObject).cast(JSBoolean.class).getBoolean());
    }

    public static void setJsConnectionCount(int count, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The count is sent as a JS number.
        JSFunction setConnectionCount = jsObject.getProperty("setConnectionCount").cast(JSFunction.class);
        setConnectionCount.invoke(jsObject, jsContext.createJSNumber(count));
    }

    /**
     * Copies the current session's options into the given options object; the reference gets that object
     * only when there is a session to read them from.
     */
    public static void fetchSessionOptions(StreamingSessionOptions options, AtomicReference result, JSObject jsObject) {
        JSFunction getSessionOptions = jsObject.getProperty("getSessionOptions").cast(JSFunction.class);
        // JS receives the options' JS object to fill. Its boolean result decides whether the
        // holder is set; when it is false, the holder keeps its previous value.
        if (getSessionOptions.invoke(jsObject, options.getJSObject()).cast(JSBoolean.class).getBoolean()) {
            result.set(options);
        }
    }

    /**
     * Applies the given options to the current session; the reference gets the options only when there is
     * a session to apply them to.
     */
    public static void applySessionOptions(StreamingSessionOptions options, AtomicReference result, JSObject jsObject) {
        JSFunction setSessionOptions = jsObject.getProperty("setSessionOptions").cast(JSFunction.class);
        // The holder is set only when the JS setSessionOptions returns true. When it returns
        // false, the holder is left unchanged.
        if (setSessionOptions.invoke(jsObject, options.getJSObject()).cast(JSBoolean.class).getBoolean()) {
            result.set(options);
        }
    }

    public static void applySessionId(String sessionId, JSObject jsObject) {
        // This and the next three setters differ only in the JS function name passed to
        // applyString.
        applyString("setSessionId", sessionId, jsObject);
    }

    public static void applyContentUrl(String contentUrl, JSObject jsObject) {
        applyString("setContentUrl", contentUrl, jsObject);
    }

    public static void applyCustomData(String customData, JSObject jsObject) {
        applyString("setCustomData", customData, jsObject);
    }

    public static void applyAppName(String appName, JSObject jsObject) {
        applyString("setAppName", appName, jsObject);
    }

    public static void applyString(String function, String value, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The function is looked up by the given name, so any one-string JS setter on this object
        // can be reached this way.
        JSFunction setter = jsObject.getProperty(function).cast(JSFunction.class);
        setter.invoke(jsObject, jsContext.createJSString(value));
    }

    public static void fetchSessionId(AtomicReference result, JSObject jsObject) {
        // This and the next two getters reuse fetchString, with the JS getter name as the only
        // difference.
        fetchString("getSessionId", result, jsObject);
    }

    public static void fetchSdkInfo(AtomicReference result, JSObject jsObject) {
        fetchString("getSdkInfo", result, jsObject);
    }

    public static void fetchPlayerState(AtomicReference result, JSObject jsObject) {
        fetchString("getPlayerState", result, jsObject);
    }

    public static void fetchString(String function, AtomicReference result, JSObject jsObject) {
        JSFunction getter = jsObject.getProperty(function).cast(JSFunction.class);
        // The getter gets no arguments and must return a JS string. The holder is untyped, so it
        // receives a Java String.
        result.set(getter.invoke(jsObject).cast(JSString.class).getString());
    }

    public static void applyDeviceInfo(String name, String value, JSObject jsObject) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setDeviceInfo = jsObject.getProperty("setDeviceInfo").cast(JSFunction.class);
        // The name and the value are sent as JS strings, name first.
        setDeviceInfo.invoke(jsObject, jsContext.createJSString(name), jsContext.createJSString(value));
    }
}
