/*
 * Passes two strings to a JavaScript object, usually a name and a value, and chooses the setter by
 * the size selector.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;

public final class TwoStringCallback implements CoreJSCallback {
    public final String first;
    public final String second;
    public final int size;

    /**
     * Both strings come before the selector and are forwarded in the same order they are given.
     */
    public TwoStringCallback(String first, String second, int size) {
        this.size = size;
        this.first = first;
        this.second = second;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        // 0 sets a SmartLib custom parameter, 1 SmartLib device info, and every other value sets
        // an ad parameter through AdManager.
        switch (this.size) {
            case 0:
                SmartLib.applyCustomParameter(this.first, this.second, object);
                return;
            case 1:
                SmartLib.applyDeviceInfo(this.first, this.second, object);
                return;
            default:
                AdManager.setJsAdParameter(this.first, this.second, object);
                return;
        }
    }
}
