/*
 * Reads the nanoCDN host from the engine's SmartLib singleton. getNanoCDNHost asks the engine for
 * the singleton with a result-storing callback, and fetchCdnHost does the JS call against that
 * singleton.
 */
package tv.zenmetor.smartlib.network;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.StringResultCallback;
import tv.zenmetor.smartlib.engine.CoreEngine;

/**
 * Reads the nanoCDN host that the engine resolved (through mDNS discovery); empty while none is known.
 */
public class NanoCDNHostManager {
    public final CoreEngine engine;

    public NanoCDNHostManager(CoreEngine engine) {
        this.engine = engine;
    }

    public String getNanoCDNHost() {
        // The result starts as an empty string, so an empty string is returned unless a host is
        // stored.
        AtomicReference<String> result = new AtomicReference<>("");
        // Any StringResultCallback mode above 4 reads the CDN host.
        engine.getSingleton("SmartLib", new StringResultCallback(5, result));
        return result.get();
    }

    /**
     * Stores the string result of SmartLib.getNanoCDNHost, which is called with no arguments and
     * with the singleton as this.
     */
    public static void fetchCdnHost(AtomicReference result, JSObject smartLib) {
        JSValue host = smartLib.getProperty("getNanoCDNHost").cast(JSFunction.class).invoke(smartLib, new JSValue[0]);
        result.set(host.cast(JSString.class).getString());
    }
}
