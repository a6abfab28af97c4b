/*
 * Subclasses only supply callback, which takes the raw JSValue; everything else comes from
 * MotorJSCallback.
 */
package tv.zenmetor.smartlib.engine.executor;

import com.hippo.quickjs.android.JSValue;

/**
 * A wait/notify gate whose callback receives one JS value, e.g. the value a promise resolves to.
 */
public abstract class MotorJSValueCallback extends MotorJSCallback {
    public abstract void callback(JSValue value);
}
