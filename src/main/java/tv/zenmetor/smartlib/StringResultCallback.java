/*
 * Reads one string from a JavaScript object into a caller-owned holder, choosing the getter by the
 * size selector.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;
import tv.zenmetor.smartlib.network.NanoCDNHostManager;

public final class StringResultCallback implements CoreJSCallback {
    /**
     * Raw holder filled by the chosen fetch method; DiversityManager.getVersion passes an
     * AtomicReference<String> seeded with an empty string.
     */
    public final AtomicReference result;
    public final int size;

    /**
     * The selector comes first and the holder second, the reverse of StatsCallback's
     * holder-then-mode order.
     */
    public StringResultCallback(int size, AtomicReference result) {
        this.size = size;
        this.result = result;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        AtomicReference atomicReference = this.result;
        // 0 reads DiversityManager's version, 1 the session id, 2 SDK info, 3 player state, and 4
        // the ad JS version. Every other value reads the CDN host.
        switch (this.size) {
            case 0:
                DiversityManager.fetchVersion(atomicReference, object);
                return;
            case 1:
                SmartLib.fetchSessionId(atomicReference, object);
                return;
            case 2:
                SmartLib.fetchSdkInfo(atomicReference, object);
                return;
            case 3:
                SmartLib.fetchPlayerState(atomicReference, object);
                return;
            case 4:
                AdManager.fetchJsVersion(atomicReference, object);
                return;
            default:
                NanoCDNHostManager.fetchCdnHost(atomicReference, object);
                return;
        }
    }
}
