// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

public final class JSNumber extends JSValue {
    JSNumber(JSContext jsContext, Number value) {
        super(jsContext, value);
    }

    public int getInt() {
        return ((Number) value).intValue();
    }

    public long getLong() {
        return ((Number) value).longValue();
    }

    public double getDouble() {
        return ((Number) value).doubleValue();
    }
}
