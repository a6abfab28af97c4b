/*
 * Subclasses only supply callback; everything else comes from MotorJSCallback.
 */
package tv.zenmetor.smartlib.engine.executor;

/**
 * A wait/notify gate whose callback receives one string from JS.
 */
public abstract class MotorJSStringCallback extends MotorJSCallback {
    public abstract void callback(String value);
}
