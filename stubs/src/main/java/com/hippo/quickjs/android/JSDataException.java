// Stand-in for the quickjs-android binding (com.hippo.quickjs.android, served only from JitPack, native QuickJS):
// the same API over the Rhino JavaScript engine (org.mozilla:rhino) so the SDK script runs on the JVM.
package com.hippo.quickjs.android;

/** Thrown when a value is read as a type it is not. */
public class JSDataException extends RuntimeException {
    public JSDataException(String message) {
        super(message);
    }
}
