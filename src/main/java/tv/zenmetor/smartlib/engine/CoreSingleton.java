/*
 * Wraps the script's module object and caches one JavaScript instance per name, created by calling
 * that member's getInstance function on first use. initSingleton and attachHandler both go through
 * this cache, then call init or attachHandler on the instance with the Java arguments converted to
 * JavaScript values.
 */
package tv.zenmetor.smartlib.engine;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import tv.zenmetor.motorjs.QuickJSUtils;

public final class CoreSingleton {
    public final JSObject module;
    /**
     * Maps a name to its instance; a name missing from the map leads to a fresh getInstance call.
     */
    public final HashMap singletons;

    public CoreSingleton(JSObject module) {
        Intrinsics.checkNotNullParameter(module, "module");
        this.module = module;
        this.singletons = new HashMap();
    }

    public final void attachHandler(String name, Object... parameters) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        JSObject singleton = getSingleton(name);
        singleton.getProperty("attachHandler").cast(JSFunction.class).invoke(singleton, QuickJSUtils.toJSValueArray(parameters));
    }

    public final JSObject getSingleton(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        JSObject jsObject = (JSObject) this.singletons.get(name);
        if (jsObject != null) {
            return jsObject;
        }
        JSObject moduleObject = this.module.getProperty(name).cast(JSObject.class);
        // getInstance is called with the module member as this and no arguments, and its result is
        // stored before returning, so later calls reuse it.
        JSObject instance = moduleObject.getProperty("getInstance").cast(JSFunction.class).invoke(moduleObject, new JSValue[0]).cast(JSObject.class);
        this.singletons.put(name, instance);
        return instance;
    }

    public final void initSingleton(String name, Object... parameters) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        JSObject singleton = getSingleton(name);
        singleton.getProperty("init").cast(JSFunction.class).invoke(singleton, QuickJSUtils.toJSValueArray(parameters));
    }
}
