// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

import org.mozilla.javascript.Undefined;

public final class JSUndefined extends JSValue {
    JSUndefined(JSContext jsContext) {
        super(jsContext, Undefined.instance);
    }
}
