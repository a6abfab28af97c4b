// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

/** A Java method that a JS function created by JSContext.createJSFunction calls. */
public final class Method {
    /**
     * Never read here; quickjs-android converts the result by it.
     */
    final Class<?> returnType;
    final java.lang.reflect.Method method;

    private Method(Class<?> returnType, java.lang.reflect.Method method) {
        this.returnType = returnType;
        this.method = method;
    }

    public static Method create(Class<?> returnType, java.lang.reflect.Method method) {
        return new Method(returnType, method);
    }
}
