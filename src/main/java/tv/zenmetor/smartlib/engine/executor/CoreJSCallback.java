/*
 * A single-method interface, so callers can pass a lambda that receives the JS object.
 */
package tv.zenmetor.smartlib.engine.executor;

import com.hippo.quickjs.android.JSObject;

/**
 * Work run on the engine executor against a JS object, such as a singleton resolved by the engine.
 */
public interface CoreJSCallback {
    void run(JSObject object);
}
