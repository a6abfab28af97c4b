// Stand-in for the SDK's QuickJS binding tv.zenmetor.motorjs (a fork of quickjs-android, not in the first commit
// and served nowhere): the same API over the com.hippo.quickjs.android stand-in, which runs scripts on Rhino.
package tv.zenmetor.motorjs;

public final class QuickJS {
    private QuickJS() {
    }

    public JSRuntime createJSRuntime() {
        return new JSRuntime();
    }

    public static final class Builder {
        public QuickJS build() {
            return new QuickJS();
        }
    }
}
