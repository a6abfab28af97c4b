/*
 * Reads one boolean state from a JavaScript object into a caller-owned AtomicBoolean. The caller
 * creates the holder, passes it with a mode, and reads it back once the engine has run this
 * callback.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;

public final class BooleanStateCallback implements CoreJSCallback {
    /**
     * The chosen fetch method writes into this holder, and the caller keeps its own reference to
     * read the result.
     */
    public final AtomicBoolean flag;
    public final int mode;

    public BooleanStateCallback(AtomicBoolean flag, int mode) {
        this.mode = mode;
        this.flag = flag;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        AtomicBoolean atomicBoolean = this.flag;
        // 0 reads DiversityManager's active flag, 1 session active, 2 playing; every other value
        // reads the live flag.
        switch (this.mode) {
            case 0:
                DiversityManager.fetchActive(atomicBoolean, object);
                return;
            case 1:
                SmartLib.fetchSessionActive(atomicBoolean, object);
                return;
            case 2:
                SmartLib.fetchPlaying(atomicBoolean, object);
                return;
            default:
                SmartLib.fetchLive(atomicBoolean, object);
                return;
        }
    }
}
