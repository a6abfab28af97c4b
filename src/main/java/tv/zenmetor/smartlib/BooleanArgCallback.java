package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;

/**
 * Passes one flag to a setter; every selector toggles the ad event callback.
 */
public final class BooleanArgCallback implements CoreJSCallback {
    public final boolean flag;
    public final int size;

    public BooleanArgCallback(boolean flag, int size) {
        this.size = size;
        this.flag = flag;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        switch (this.size) {
            default:
                AdManager.setJsEventCallbackEnabled(this.flag, object);
                return;
        }
    }
}
