// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One global scope. Every operation enters the engine on the calling thread under the context's lock; when the
 * outermost operation ends, the promise jobs it queued run (the engine keeps them per thread entry).
 */
public class JSContext implements Closeable {
    /** The body of one engine operation. */
    public interface Operation<T> {
        T run(Context cx);
    }

    private final ReentrantLock lock = new ReentrantLock();
    protected final ScriptableObject scope;
    private boolean closed;

    protected JSContext() {
        scope = run(cx -> cx.initStandardObjects());
    }

    public final <T> T run(Operation<T> operation) {
        lock.lock();
        boolean outermost = Context.getCurrentContext() == null;
        Context cx = Context.enter();
        try {
            if (outermost) {
                cx.setLanguageVersion(Context.VERSION_ES6);
                cx.setOptimizationLevel(-1);
            }
            T result = operation.run(cx);
            if (outermost) {
                cx.processMicrotasks();
            }
            return result;
        } finally {
            Context.exit();
            lock.unlock();
        }
    }

    public JSObject createJSObject() {
        return (JSObject) run(cx -> wrap(cx.newObject(scope)));
    }

    public JSArray createJSArray(Object[] elements) {
        return (JSArray) run(cx -> wrap(cx.newArray(scope, elements)));
    }

    public JSNumber createJSNumber(int value) {
        return new JSNumber(this, value);
    }

    public JSNumber createJSNumber(double value) {
        return new JSNumber(this, value);
    }

    public JSString createJSString(String value) {
        return new JSString(this, value);
    }

    public JSBoolean createJSBoolean(boolean value) {
        return new JSBoolean(this, value);
    }

    public JSUndefined createJSUndefined() {
        return new JSUndefined(this);
    }

    public JSNull createJSNull() {
        return new JSNull(this);
    }

    /** A JS function that calls the given method on instance, its arguments converted to the parameter types. */
    public JSFunction createJSFunction(Object instance, Method method) {
        java.lang.reflect.Method target = method.method;
        Class<?>[] types = target.getParameterTypes();
        BaseFunction function = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                Object[] javaArgs = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    javaArgs[i] = toJava(i < args.length ? args[i] : Undefined.instance, types[i]);
                }
                try {
                    Object result = target.invoke(instance, javaArgs);
                    if (result instanceof JSValue) {
                        return unwrap((JSValue) result);
                    }
                    return result == null ? Undefined.instance : Context.javaToJS(result, scope);
                } catch (InvocationTargetException e) {
                    throw Context.throwAsScriptRuntimeEx(e.getCause());
                } catch (IllegalAccessException e) {
                    throw Context.throwAsScriptRuntimeEx(e);
                }
            }
        };
        return (JSFunction) wrap(function);
    }

    public JSObject getGlobalObject() {
        return (JSObject) wrap(scope);
    }

    public JSValue evaluate(String script, String fileName) {
        return run(cx -> wrap(cx.evaluateString(scope, script, fileName, 1, null)));
    }

    @Override
    public void close() {
        // Only sets the flag, and later operations still run, whereas quickjs-android frees the
        // native context and rejects later use.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The binding's value for an engine value. */
    public final JSValue wrap(Object value) {
        if (value == null) {
            return new JSNull(this);
        }
        if (value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return new JSUndefined(this);
        }
        if (value instanceof Boolean) {
            return new JSBoolean(this, (Boolean) value);
        }
        if (value instanceof Number) {
            return new JSNumber(this, (Number) value);
        }
        if (value instanceof CharSequence) {
            return new JSString(this, value.toString());
        }
        if (value instanceof NativeArray) {
            return new JSArray(this, (NativeArray) value);
        }
        if (value instanceof Function) {
            return new JSFunction(this, (Function) value);
        }
        if (value instanceof Scriptable) {
            return new JSObject(this, (Scriptable) value);
        }
        return new JSString(this, String.valueOf(value));
    }

    static Object unwrap(JSValue value) {
        return value == null ? Undefined.instance : value.value;
    }

    /** Converts an engine value to a Java parameter of the given type. */
    public final Object toJava(Object value, Class<?> type) {
        if (JSValue.class.isAssignableFrom(type)) {
            return wrap(value);
        }
        boolean missing = value == null || value instanceof Undefined;
        if (type == int.class || type == Integer.class) {
            return missing && type == Integer.class ? null : ScriptRuntime.toInt32(value);
        }
        if (type == long.class || type == Long.class) {
            return missing && type == Long.class ? null : (long) ScriptRuntime.toNumber(value);
        }
        if (type == double.class || type == Double.class) {
            return missing && type == Double.class ? null : ScriptRuntime.toNumber(value);
        }
        if (type == float.class || type == Float.class) {
            return missing && type == Float.class ? null : (float) ScriptRuntime.toNumber(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return missing && type == Boolean.class ? null : ScriptRuntime.toBoolean(value);
        }
        if (missing) {
            return null;
        }
        if (type == String.class) {
            return ScriptRuntime.toString(value);
        }
        return Context.jsToJava(value, type);
    }
}
