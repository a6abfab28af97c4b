// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSObject extends JSValue {
    JSObject(JSContext jsContext, Scriptable value) {
        super(jsContext, value);
    }

    public JSValue getProperty(String name) {
        return jsContext.run(cx -> jsContext.wrap(ScriptableObject.getProperty((Scriptable) value, name)));
    }

    public void setProperty(String name, JSValue property) {
        jsContext.run(cx -> {
            ScriptableObject.putProperty((Scriptable) value, name, JSContext.unwrap(property));
            return null;
        });
    }
}
