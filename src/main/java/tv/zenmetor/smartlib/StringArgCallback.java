/*
 * Passes one string to a JavaScript object and chooses the receiving setter by mode.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;
import tv.zenmetor.smartlib.monitoring.RealTimeMonitoringManager;

public final class StringArgCallback implements CoreJSCallback {
    public final int mode;
    public final String text;

    /**
     * The string comes first and the mode second, so new StringArgCallback(id, 0) routes id to
     * applySessionId.
     */
    public StringArgCallback(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        // 0 sets the session id, 1 the content URL, 2 custom data, and 3 the app name, all on
        // SmartLib. Every other value passes the string to RealTimeMonitoringManager.callInit.
        switch (this.mode) {
            case 0:
                SmartLib.applySessionId(this.text, object);
                return;
            case 1:
                SmartLib.applyContentUrl(this.text, object);
                return;
            case 2:
                SmartLib.applyCustomData(this.text, object);
                return;
            case 3:
                SmartLib.applyAppName(this.text, object);
                return;
            default:
                RealTimeMonitoringManager.callInit(this.text, object);
                return;
        }
    }
}
