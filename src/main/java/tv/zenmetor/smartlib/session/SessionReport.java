/*
 * Turns a JS session report into a Java map at construction, using the engine's JS context. The
 * map is then read from values or printed through toString.
 */
package tv.zenmetor.smartlib.session;

import com.hippo.quickjs.android.JSObject;

import java.util.Map;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;

/**
 * Snapshot of a session's report, read eagerly from the JS report object: values holds its properties
 * (whole numbers as Long, nested objects as maps, arrays as lists).
 */
public class SessionReport {
    public final Map<String, Object> values;

    public SessionReport(JSObject jsSessionReport) {
        values = QuickJSUtils.toMap(CoreEngine.getInstance().getJSContext(), jsSessionReport);
    }

    @Override
    public String toString() {
        // The map's text follows the prefix directly, with no separator.
        return "SessionReport" + values;
    }
}
