/*
 * Java side of a JavaScript object that the core engine looks up under the name
 * "DiversityManager". Each public method asks CoreEngine.getSingleton for that object and hands it
 * a callback. The callback reaches a static apply or fetch method here, which reads the same-named
 * JS function from the object and invokes it with the object as receiver. Getters seed an atomic
 * holder with a default, let the fetch method overwrite it, then return whatever it holds, so the
 * default comes back if the callback stored nothing. Setters pass their int through
 * IntArgCallback, whose mode selects the apply method.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.engine.CoreEngine;

public class DiversityManager {

    /**
     * Level values for setLogLevel, ordered 1 to 7; setLogLevel does no range check, so any int is
     * forwarded to JS unchanged.
     */
    public static final int MULTIPATH_LOG_LEVEL_PANIC = 1;
    public static final int MULTIPATH_LOG_LEVEL_FATAL = 2;
    public static final int MULTIPATH_LOG_LEVEL_ERROR = 3;
    public static final int MULTIPATH_LOG_LEVEL_WARN = 4;
    public static final int MULTIPATH_LOG_LEVEL_NOTICE = 5;
    public static final int MULTIPATH_LOG_LEVEL_INFO = 6;
    public static final int MULTIPATH_LOG_LEVEL_DEBUG = 7;

    public DiversityManager() {

    }

    public void setLogLevel(final int level) {
        // IntArgCallback mode 2 routes to applyLogLevel. The level is captured in the callback and
        // reaches JS only when the engine runs it.
        CoreEngine.getInstance().getSingleton("DiversityManager", new IntArgCallback(level, 2));
    }

    public static void applyLogLevel(int level, JSObject diversityManager) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        // The JS function is fetched by name on each call and invoked with the object as receiver;
        // its return value is discarded.
        JSFunction setLogLevel = diversityManager.getProperty("setLogLevel").cast(JSFunction.class);
        setLogLevel.invoke(diversityManager, new JSValue[]{jsContext.createJSNumber(level)});

    }

    public void setNbConnection(final int n) {
        // IntArgCallback mode 0 routes to applyNbConnection.
        CoreEngine.getInstance().getSingleton("DiversityManager", new IntArgCallback(n, 0));
    }

    public static void applyNbConnection(int n, JSObject diversityManager) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setNbConnection = diversityManager.getProperty("setNbConnection").cast(JSFunction.class);
        setNbConnection.invoke(diversityManager, new JSValue[]{jsContext.createJSNumber(n)});

    }

    public int getNbConnection() {
        // The holder starts at 0, which is returned if the callback never stores a count.
        final AtomicInteger result = new AtomicInteger(0);
        CoreEngine.getInstance().getSingleton("DiversityManager", jsObject -> fetchNbConnection(result, jsObject));
        return result.get();
    }

    public static void fetchNbConnection(AtomicInteger result, JSObject diversityManager) {
        JSFunction getJobStats = diversityManager.getProperty("getNbConnection").cast(JSFunction.class);
        // The JS return value is cast to a number, and getInt gives the integer stored in the
        // holder.
        JSNumber nbConnection = getJobStats.invoke(diversityManager, new JSValue[0]).cast(JSNumber.class);
        result.set(nbConnection.getInt());
    }

    public void init() {
        // Calls the JS init with no arguments and ignores what it returns; release below follows
        // the same pattern.
        CoreEngine.getInstance().getSingleton("DiversityManager", DiversityManager::applyInit);
    }

    public static void applyInit(JSObject object) {
        JSFunction init = object.getProperty("init").cast(JSFunction.class);
        init.invoke(object, new JSValue[0]);
    }


    public void release() {
        CoreEngine.getInstance().getSingleton("DiversityManager", DiversityManager::applyRelease);
    }

    public static void applyRelease(JSObject object) {
        JSFunction release = object.getProperty("release").cast(JSFunction.class);
        release.invoke(object, new JSValue[0]);
    }

    public boolean isActive() {
        // BooleanStateCallback mode 0 calls fetchActive; false is returned when nothing is stored.
        final AtomicBoolean result = new AtomicBoolean(false);
        CoreEngine.getInstance().getSingleton("DiversityManager", new BooleanStateCallback(result, 0));
        return result.get();
    }


    public String rewriteUrl(final String manifestPath) {
        // The holder is seeded with the input path, so the caller gets that path back unchanged if
        // the callback stores nothing.
        final AtomicReference<String> result = new AtomicReference<>(manifestPath);
        CoreEngine.getInstance().getSingleton("DiversityManager", jsObject -> fetchRewrittenUrl(manifestPath, result, jsObject));
        return result.get();
    }

    public String getVersion() {
        final AtomicReference<String> result = new AtomicReference<>("");
        // StringResultCallback mode 0 calls fetchVersion; the empty seed is returned if nothing is
        // stored.
        CoreEngine.getInstance().getSingleton("DiversityManager", new StringResultCallback(0, result));
        return result.get();
    }

    public String getStats(final String manifestPath, final int connectionId) {
        final AtomicReference<String> result = new AtomicReference<>("");
        // StatsCallback mode 0 calls fetchStats, and getJobStats below uses mode 1 for
        // fetchJobStats. Both pass the path and connection id through untouched.
        CoreEngine.getInstance().getSingleton("DiversityManager", new StatsCallback(manifestPath, connectionId, result, 0));
        return result.get();
    }

    public String getJobStats(final String manifestPath, final int connectionId) {
        final AtomicReference<String> result = new AtomicReference<>("");
        CoreEngine.getInstance().getSingleton("DiversityManager", new StatsCallback(manifestPath, connectionId, result, 1));
        return result.get();
    }

    public void setRcvTimeoutMs(final int timeoutMs) {
        // IntArgCallback mode 1 routes to applyRcvTimeoutMs; the value is passed in milliseconds
        // as given, with no check.
        CoreEngine.getInstance().getSingleton("DiversityManager", new IntArgCallback(timeoutMs, 1));
    }

    public static void applyRcvTimeoutMs(int duration, JSObject diversityManager) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction setRcvTimeoutMs = diversityManager.getProperty("setRcvTimeoutMs").cast(JSFunction.class);
        setRcvTimeoutMs.invoke(diversityManager, new JSValue[]{jsContext.createJSNumber(duration)});
    }

    public static void fetchVersion(AtomicReference<String> result, JSObject diversityManager) {
        JSFunction getVersion = diversityManager.getProperty("getVersion").cast(JSFunction.class);
        // The returned JS value is cast to a string and its Java text overwrites the holder.
        JSString version = getVersion.invoke(diversityManager, new JSValue[0]).cast(JSString.class);
        result.set(version.getString());
    }

    public static void fetchActive(AtomicBoolean result, JSObject diversityManager) {
        JSFunction isActive = diversityManager.getProperty("isActive").cast(JSFunction.class);
        // The JS result is cast to a boolean, so the stored flag is exactly what the JS isActive
        // returned.
        JSBoolean active = isActive.invoke(diversityManager, new JSValue[0]).cast(JSBoolean.class);
        result.set(active.getBoolean());
    }

    public static void fetchRewrittenUrl(String manifestUrl, AtomicReference<String> result, JSObject diversityManager) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction rewriteUrl = diversityManager.getProperty("rewriteUrl").cast(JSFunction.class);
        // The URL is sent as a JS string built in the engine's context. The returned string
        // replaces the seeded original in the holder.
        JSString rewrittenUrl = rewriteUrl.invoke(diversityManager, new JSValue[]{jsContext.createJSString(manifestUrl)}).cast(JSString.class);
        result.set(rewrittenUrl.getString());
    }

    public static void fetchStats(String mpdUrl, int connectionId, AtomicReference<String> result, JSObject diversityManager) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction getStats = diversityManager.getProperty("getStats").cast(JSFunction.class);
        // Arguments are sent in order: the manifest URL as a string, then the connection id as a
        // number. fetchJobStats below uses the same order against getJobStats.
        JSString stats = getStats.invoke(diversityManager, new JSValue[]{
                        jsContext.createJSString(mpdUrl),
                        jsContext.createJSNumber(connectionId)})
                .cast(JSString.class);
        result.set(stats.getString());
    }

    public static void fetchJobStats(String mpdUrl, int connectionId, AtomicReference<String> result, JSObject diversityManager) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        JSFunction getJobStats = diversityManager.getProperty("getJobStats").cast(JSFunction.class);
        JSString stats = getJobStats.invoke(diversityManager, new JSValue[]{
                        jsContext.createJSString(mpdUrl),
                        jsContext.createJSNumber(connectionId)})
                .cast(JSString.class);
        result.set(stats.getString());
    }
}
