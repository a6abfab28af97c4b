/*
 * Formats log messages as logcat-like lines for the LoggerManager's redirect listener, and exposes
 * log to JavaScript. Nothing is written when no listener is set.
 */
package tv.zenmetor.smartlib.engine.system;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class LoggerHandler {
    public final LoggerManager loggerManager;

    public LoggerHandler(LoggerManager loggerManager) {
        Intrinsics.checkNotNullParameter(loggerManager, "loggerManager");
        this.loggerManager = loggerManager;
    }

    /**
     * Builds the line as timestamp, pid-threadId, severity letter, tag and text; e.g. level 3, tag
     * "Net", logs "up" gives "<time> 1234-17 W/Net: up".
     */
    public final void log(int level, String tag, String logs, JSValue value) {
        String prefix;
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logs, "logs");
        // Without a listener the timestamp and strings are never built.
        if (this.loggerManager.getRedirectListener() != null) {
            // A new formatter each call; the pattern puts a colon before the milliseconds, e.g.
            // 12:30:05:042.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
            int pid = android.os.Process.myPid();
            long threadId = Thread.currentThread().getId();
            String header = timestamp + ' ' + pid + "-" + threadId + ' ';
            // Levels 0 to 4 map to V, D, I, W and E; any other level gets no prefix, giving
            // "<time> 1234-17 Net: up".
            if (level != 0) {
                if (level != 1) {
                    if (level != 2) {
                        if (level != 3) {
                            if (level == 4) {
                                prefix = "E/";
                                header = header + prefix;
                            }
                        } else {
                            prefix = "W/";
                            header = header + prefix;
                        }
                    } else {
                        prefix = "I/";
                        header = header + prefix;
                    }
                } else {
                    prefix = "D/";
                    header = header + prefix;
                }
            } else {
                prefix = "V/";
                header = header + prefix;
            }
            String message = header + tag + ": " + logs;
            // Read again for the call; the null check covers a listener cleared since the first
            // read.
            LoggerManager.LogRedirectListener redirectListener = this.loggerManager.getRedirectListener();
            if (redirectListener != null) {
                redirectListener.onLog(message);
            }
        }
    }

    public final JSObject createJSObject(JSContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        JSObject jsHandler = context.createJSObject();
        try {
            Class<LoggerHandler> handlerClass = LoggerHandler.class;
            // The JS function takes four arguments, an int level, the tag, the text and a JS
            // value, matching log's signature.
            jsHandler.setProperty("log", context.createJSFunction(this, Method.create(Void.class, handlerClass.getMethod("log", new Class[]{Integer.TYPE, String.class, String.class, JSValue.class}))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Intrinsics.checkNotNullExpressionValue(jsHandler, "jsHandler");
        return jsHandler;
    }
}
