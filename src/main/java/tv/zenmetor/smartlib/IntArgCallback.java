/*
 * Passes one int to a JavaScript object and chooses the target setter by mode.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class IntArgCallback implements CoreJSCallback {
    public final int mode;
    public final int size;

    /**
     * The value comes first and the mode second. For example, new IntArgCallback(level, 2) stores
     * level in size and 2 in mode.
     */
    public IntArgCallback(int size, int mode) {
        this.mode = mode;
        this.size = size;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        // 0 sets the connection count, 1 the receive timeout, and 2 the log level, all on
        // DiversityManager. 3 sets SmartLib's connection count. Every other value sets the
        // logger's JS level.
        switch (this.mode) {
            case 0:
                DiversityManager.applyNbConnection(this.size, object);
                return;
            case 1:
                DiversityManager.applyRcvTimeoutMs(this.size, object);
                return;
            case 2:
                DiversityManager.applyLogLevel(this.size, object);
                return;
            case 3:
                SmartLib.setJsConnectionCount(this.size, object);
                return;
            default:
                LoggerManager.setJsLogLevel(this.size, object);
                return;
        }
    }
}
