// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/** A callable value. invoke takes the arguments as an array or, up to three, one by one. */
public final class JSFunction extends JSObject {
    JSFunction(JSContext jsContext, Function value) {
        super(jsContext, value);
    }

    public JSValue invoke(JSValue thisObj, JSValue[] args) {
        return jsContext.run(cx -> {
            Scriptable scope = jsContext.scope;
            Scriptable self = thisObj != null && thisObj.value instanceof Scriptable ? (Scriptable) thisObj.value : scope;
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                jsArgs[i] = JSContext.unwrap(args[i]);
            }
            Function function = (Function) value;
            Object result = ScriptRuntime.hasTopCall(cx)
                    ? function.call(cx, scope, self, jsArgs)
                    : ScriptRuntime.doTopCall(function, cx, scope, self, jsArgs, false);
            return jsContext.wrap(result);
        });
    }

    public JSValue invoke(JSValue thisObj) {
        return invoke(thisObj, new JSValue[0]);
    }

    public JSValue invoke(JSValue thisObj, JSValue arg) {
        return invoke(thisObj, new JSValue[]{arg});
    }

    public JSValue invoke(JSValue thisObj, JSValue arg1, JSValue arg2) {
        return invoke(thisObj, new JSValue[]{arg1, arg2});
    }

    public JSValue invoke(JSValue thisObj, JSValue arg1, JSValue arg2, JSValue arg3) {
        return invoke(thisObj, new JSValue[]{arg1, arg2, arg3});
    }
}
