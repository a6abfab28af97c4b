/*
 * Passes one boolean to a JavaScript object and chooses the receiver by selector: 0 sets debug
 * mode through SmartLib, and any other value toggles the ad module's JS event callback.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;

public final class BooleanArgCallback implements CoreJSCallback {
    public final boolean flag;
    public final int size;

    public BooleanArgCallback(boolean flag, int size) {
        this.size = size;
        this.flag = flag;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        // Only 0 is special-cased, so every nonzero value, including negatives, reaches AdManager.
        switch (this.size) {
            case 0:
                SmartLib.applyDebugMode(this.flag, object);
                return;
            default:
                AdManager.setJsEventCallbackEnabled(this.flag, object);
                return;
        }
    }
}
