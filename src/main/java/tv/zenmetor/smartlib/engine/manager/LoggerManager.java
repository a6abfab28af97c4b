/*
 * Filters log calls by level and forwards them either to a JavaScript logger or straight to
 * LoggerHandler. A shared instance is kept in a static field and reached through the companion.
 * Each print method checks logLevel, then printLogs picks the route: once CoreEngine reports it is
 * initialized, the message goes to the JS singleton named LoggerManager; before that,
 * LoggerHandler formats it for the redirect listener. The severity codes 0 to 4 passed on match
 * the V, D, I, W and E prefixes LoggerHandler writes.
 */
package tv.zenmetor.smartlib.engine.manager;

import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import tv.zenmetor.smartlib.IntArgCallback;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.system.LoggerHandler;

public class LoggerManager {

    /**
     * logLevel -1 silences all output, 0 drops verbose and debug, 1 lets everything through; e.g.
     * at 0, printDebugLogs is dropped since 0 < 1 but printWarnLogs passes since 0 > -1.
     */
    public static final int LOG_LEVEL_OUTPUT_BASIC = 0;

    public final LoggerHandler loggerHandler;
    public int logLevel;

    public interface LogRedirectListener {
        void onLog(String log);
    }

    public static final Companion Companion = new Companion(null);
    public static final int LOG_LEVEL_OUTPUT_NONE = -1;
    public static final int LOG_LEVEL_OUTPUT_VERBOSE = 1;
    /**
     * Created when the class loads; setInstance replaces it for later getInstance calls.
     */
    public static LoggerManager instance = new LoggerManager();
    /**
     * LoggerHandler reads this at each log call, so setting it takes effect from the next message.
     */
    public LogRedirectListener logRedirectListener;

    public static final class Companion {
        public static void getInstance$annotations() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        public final synchronized LoggerManager getInstance() {
            return LoggerManager.instance;
        }

        private Companion() {
        }

        public final void setInstance(LoggerManager manager) {
            Intrinsics.checkNotNullParameter(manager, "<set-?>");
            LoggerManager.instance = manager;
        }
    }

    public LoggerManager() {
        // The handler keeps a reference back to this manager to read the redirect listener.
        this.loggerHandler = new LoggerHandler(this);
        // Starts at verbose, so every print method passes its filter.
        this.logLevel = LOG_LEVEL_OUTPUT_VERBOSE;
    }

    /**
     * Calls the JS object's setLogLevel with the level as a JS number, built from CoreEngine's
     * context.
     */
    public static final void setJsLogLevel(int level, JSObject jsObject) {
        Intrinsics.checkNotNullParameter(jsObject, "jsObject");
        ((JSFunction) jsObject.getProperty("setLogLevel").cast(JSFunction.class)).invoke(jsObject, new JSValue[]{CoreEngine.Companion.getInstance().getJSContext().createJSNumber(level)});
    }

    /**
     * Calls the JS object's printLogs with level, tag and text as JS values, passing undefined as
     * a fourth argument.
     */
    public static final void printJsLogs(JSContext context, int level, String tag, String logs, JSObject jsObject) {
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(tag, "$tag");
        Intrinsics.checkNotNullParameter(logs, "$logs");
        Intrinsics.checkNotNullParameter(jsObject, "jsObject");
        ((JSFunction) jsObject.getProperty("printLogs").cast(JSFunction.class)).invoke(jsObject, new JSValue[]{context.createJSNumber(level), context.createJSString(tag), context.createJSString(logs), context.createJSUndefined()});
    }

    public static final synchronized LoggerManager getInstance() {
        return Companion.getInstance();
    }

    public static final void setInstance(LoggerManager manager) {
        Companion.setInstance(manager);
    }

    public final int getLogLevel() {
        return this.logLevel;
    }

    public final LoggerHandler getLoggerHandler() {
        return this.loggerHandler;
    }

    public final LogRedirectListener getRedirectListener() {
        return this.logRedirectListener;
    }

    public final void printDebugLogs(String tag, String logs) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        // Debug output needs the verbose level and is sent with severity 1.
        if (this.logLevel >= LOG_LEVEL_OUTPUT_VERBOSE) {
            printLogs(LOG_LEVEL_OUTPUT_VERBOSE, tag, logs);
        }
    }

    public final void printErrorLogs(String tag, String logs) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        // Errors pass at any level except -1 and go out with severity 4.
        if (this.logLevel > LOG_LEVEL_OUTPUT_NONE) {
            printLogs(4, tag, logs);
        }
    }

    public final void printInfoLogs(String tag, String logs) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        if (this.logLevel > LOG_LEVEL_OUTPUT_NONE) {
            printLogs(2, tag, logs);
        }
    }

    public final void printLogs(int level, String tag, String logs) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        // The route is decided per call, so messages logged before the engine initializes never
        // reach JS.
        if (CoreEngine.Companion.getInstance().isInitialized()) {
            CoreEngine.Companion.getInstance().getSingleton("LoggerManager", jsObject -> printJsLogs(CoreEngine.Companion.getInstance().getJSContext(), level, tag, logs, jsObject));
        } else {
            // No JS value here; LoggerHandler only formats and forwards when a redirect listener
            // is set, otherwise the message is dropped.
            this.loggerHandler.log(level, tag, logs, (JSValue) null);
        }
    }

    public final void printVerboseLogs(String tag, String logs) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        if (this.logLevel >= LOG_LEVEL_OUTPUT_VERBOSE) {
            // Verbose output is sent with severity 0, the lowest.
            printLogs(LOG_LEVEL_OUTPUT_BASIC, tag, logs);
        }
    }

    public final void printWarnLogs(String tag, String logs) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        if (this.logLevel > LOG_LEVEL_OUTPUT_NONE) {
            printLogs(3, tag, logs);
        }
    }

    public final void setLogLevel(int level) {
        this.logLevel = level;
        // The level is stored locally first, so filtering changes at once, then handed to the JS
        // LoggerManager singleton as well.
        CoreEngine.Companion.getInstance().getSingleton("LoggerManager", new IntArgCallback(level, 4));
    }

    public final void setLogRedirectListener(LogRedirectListener listener) {
        this.logRedirectListener = listener;
    }
}
