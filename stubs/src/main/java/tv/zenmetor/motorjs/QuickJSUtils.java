// Stand-in for the SDK's QuickJS binding tv.zenmetor.motorjs (a fork of quickjs-android, not in the first commit
// and served nowhere): the same API over the com.hippo.quickjs.android stand-in, which runs scripts on Rhino.
package tv.zenmetor.motorjs;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QuickJSUtils {
    private QuickJSUtils() {
    }

    /** Runs the promise jobs queued so far. */
    public static void executePendingJobs(com.hippo.quickjs.android.JSContext context) {
        context.run(cx -> {
            cx.processMicrotasks();
            return null;
        });
    }

    /** A JS value for a Java String, Number, Boolean, List or Map; null gives undefined. */
    public static JSValue toJS(com.hippo.quickjs.android.JSContext context, Object object) {
        if (object == null) {
            return context.createJSUndefined();
        }
        if (object instanceof JSValue) {
            return (JSValue) object;
        }
        if (object instanceof String) {
            return context.createJSString((String) object);
        }
        if (object instanceof Boolean) {
            return context.createJSBoolean((Boolean) object);
        }
        if (object instanceof Integer) {
            return context.createJSNumber((Integer) object);
        }
        if (object instanceof Number) {
            return context.createJSNumber(((Number) object).doubleValue());
        }
        if (object instanceof List) {
            List<?> list = (List<?>) object;
            Object[] elements = new Object[list.size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = toJS(context, list.get(i)).getRaw();
            }
            return context.createJSArray(elements);
        }
        if (object instanceof Map) {
            JSObject jsObject = context.createJSObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                jsObject.setProperty(String.valueOf(entry.getKey()), toJS(context, entry.getValue()));
            }
            return jsObject;
        }
        throw new IllegalArgumentException("No JS value for " + object.getClass().getName());
    }

    /** The arguments of a JS call; each must already be a JSValue. */
    public static JSValue[] toJSValueArray(Object[] objects) {
        JSValue[] values = new JSValue[objects.length];
        for (int i = 0; i < objects.length; i++) {
            values[i] = (JSValue) objects[i];
        }
        return values;
    }

    /**
     * The own properties of an object as Java values: strings, Booleans, whole numbers as Long and others as
     * Double, objects as maps and arrays as lists. Functions and undefined values are left out.
     */
    public static Map<String, Object> toMap(com.hippo.quickjs.android.JSContext context, JSObject object) {
        return context.run(cx -> toJavaMap((Scriptable) object.getRaw()));
    }

    private static Map<String, Object> toJavaMap(Scriptable object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object id : object.getIds()) {
            String key = String.valueOf(id);
            Object value = toJava(id instanceof Integer
                    ? ScriptableObject.getProperty(object, (Integer) id) : ScriptableObject.getProperty(object, key));
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value == null || value instanceof Undefined || value instanceof Function || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number)) {
                return (long) number;
            }
            return number;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof NativeArray) {
            List<Object> list = new ArrayList<>();
            NativeArray array = (NativeArray) value;
            for (int i = 0; i < array.getLength(); i++) {
                list.add(toJava(ScriptableObject.getProperty(array, i)));
            }
            return list;
        }
        if (value instanceof Scriptable) {
            return toJavaMap((Scriptable) value);
        }
        return value;
    }

    /** A new instance of the constructor at the dotted path from the global object, e.g. "smartlib.Foo". */
    public static JSObject create(com.hippo.quickjs.android.JSContext context, String qualifiedClass) {
        JSObject global = context.getGlobalObject();
        return (JSObject) context.run(cx -> {
            Object target = global.getRaw();
            for (String part : qualifiedClass.split("\\.")) {
                target = ScriptableObject.getProperty((Scriptable) target, part);
            }
            Function constructor = (Function) target;
            return context.wrap(constructor.construct(cx, (Scriptable) global.getRaw(), new Object[0]));
        });
    }
}
