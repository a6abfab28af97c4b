// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

/** A JavaScript value of one context; the subclass tells its type. */
public abstract class JSValue {
    protected final JSContext jsContext;
    protected final Object value;

    JSValue(JSContext jsContext, Object value) {
        this.jsContext = jsContext;
        this.value = value;
    }

    /** Returns this value as the given type, or throws JSDataException when it is another type. */
    public final <T extends JSValue> T cast(Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return clazz.cast(this);
        }
        throw new JSDataException("expected: " + clazz.getSimpleName() + ", actual: " + getClass().getSimpleName());
    }

    /** The engine's own value, for the binding. */
    public final Object getRaw() {
        return value;
    }
}
