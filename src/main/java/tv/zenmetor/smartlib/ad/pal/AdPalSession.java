/*
 * An immutable nonce holder that can render itself as a JS object with a single nonce property for
 * the engine.
 */
package tv.zenmetor.smartlib.ad.pal;

import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

/**
 * A generated PAL session: the nonce to send with the ad request.
 */
public class AdPalSession {
    public final String nonce;

    public AdPalSession(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Builds a new JS object on every call, with the nonce set as a JS string.
     */
    public JSValue createJSObject(JSContext context) {
        JSObject object = context.createJSObject();
        object.setProperty("nonce", context.createJSString(nonce));
        return object;
    }
}
