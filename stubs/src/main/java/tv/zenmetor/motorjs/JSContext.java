// Stand-in for the SDK's QuickJS binding tv.zenmetor.motorjs (a fork of quickjs-android, not in the first commit
// and served nowhere): the same API over the com.hippo.quickjs.android stand-in, which runs scripts on Rhino.
package tv.zenmetor.motorjs;

public final class JSContext extends com.hippo.quickjs.android.JSContext {
    public final JSRuntime runtime;

    JSContext(JSRuntime runtime) {
        super();
        this.runtime = runtime;
    }
}
