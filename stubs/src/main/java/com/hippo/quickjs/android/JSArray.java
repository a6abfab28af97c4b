// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public final class JSArray extends JSObject {
    JSArray(JSContext jsContext, NativeArray value) {
        super(jsContext, value);
    }

    public int getLength() {
        return jsContext.run(cx -> (int) ((NativeArray) value).getLength());
    }

    public JSValue getProperty(int index) {
        return jsContext.run(cx -> jsContext.wrap(ScriptableObject.getProperty((NativeArray) value, index)));
    }
}
