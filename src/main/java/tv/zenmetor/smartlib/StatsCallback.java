/*
 * Forwards a string key, an int and a result holder to one of two DiversityManager stat readers,
 * chosen by mode.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;

public final class StatsCallback implements CoreJSCallback {
    public final int intValue;
    public final String key;
    public final int mode;
    public final AtomicReference result;

    /**
     * Argument order is key, int, holder, mode. DiversityManager passes the manifest path as key
     * and the connection id as intValue.
     */
    public StatsCallback(String key, int intValue, AtomicReference result, int mode) {
        this.mode = mode;
        this.key = key;
        this.intValue = intValue;
        this.result = result;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        String key = this.key;
        int intValue = this.intValue;
        AtomicReference atomicReference = this.result;
        // 0 calls fetchStats, and every other value calls fetchJobStats. Both store the JS string
        // they get back in the holder.
        switch (this.mode) {
            case 0:
                DiversityManager.fetchStats(key, intValue, atomicReference, object);
                return;
            default:
                DiversityManager.fetchJobStats(key, intValue, atomicReference, object);
                return;
        }
    }
}
