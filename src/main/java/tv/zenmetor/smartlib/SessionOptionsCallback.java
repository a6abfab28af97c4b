/*
 * Hands a StreamingSessionOptions object and a result holder to SmartLib, reading session options
 * when size is 0 and applying them otherwise.
 */
package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSObject;

import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;
import tv.zenmetor.smartlib.session.streaming.StreamingSessionOptions;

public final class SessionOptionsCallback implements CoreJSCallback {
    public final StreamingSessionOptions options;
    /**
     * Raw AtomicReference passed unchanged to SmartLib, which decides what type it holds.
     */
    public final AtomicReference result;
    public final int size;

    public SessionOptionsCallback(StreamingSessionOptions options, AtomicReference result, int size) {
        this.size = size;
        this.options = options;
        this.result = result;
    }

    @Override // tv.zenmetor.smartlib.engine.executor.CoreJSCallback
    public final void run(JSObject object) {
        // Both fields go to whichever branch runs, so the same options and holder serve reading
        // and applying alike.
        AtomicReference atomicReference = this.result;
        StreamingSessionOptions streamingSessionOptions = this.options;
        // Only 0 reads options into the holder; every other value, negatives included, applies
        // them.
        switch (this.size) {
            case 0:
                SmartLib.fetchSessionOptions(streamingSessionOptions, atomicReference, object);
                return;
            default:
                SmartLib.applySessionOptions(streamingSessionOptions, atomicReference, object);
                return;
        }
    }
}
