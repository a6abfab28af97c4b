/*
 * Lets JavaScript start and stop mDNS service discovery for one service type at a time. start
 * builds a new InternalMdnsManager and MdnsDiscoveryListener and begins discovery; stop ends it
 * and clears the listener. The started flag ties the two together: start does nothing until stop
 * has reset it.
 */
package tv.zenmetor.smartlib.engine.system;

import android.content.Context;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.Method;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager;

public final class MdnsHandler {
    public final Context context;
    /**
     * Kept after stop, so the next start can stop it before making a new one.
     */
    public InternalMdnsManager discoveryManager;
    public MdnsDiscoveryListener discoveryListener;
    public final CoreEngine coreEngine;
    public final JSContext jsContext;

    public static final Companion Companion = new Companion(null);
    /**
     * True from start until stop, and guards against starting twice.
     */
    public boolean started;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        private Companion() {
        }
    }

    public MdnsHandler(Context context, CoreEngine coreEngine) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(coreEngine, "coreEngine");
        // Prefers the application context, which outlives the caller's, and falls back to the
        // given one when it is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.coreEngine = coreEngine;
        this.jsContext = coreEngine.getJSContext();
    }

    public final JSObject createJSObject() {
        JSObject jsHandler = this.jsContext.createJSObject();
        try {
            Class<MdnsHandler> startClass = MdnsHandler.class;
            // Both functions wrap public methods of this class by reflection; start takes the
            // service type string from JS.
            jsHandler.setProperty("start", this.jsContext.createJSFunction(this, Method.create(Void.class, startClass.getMethod("start", new Class[]{String.class}))));
            Class<MdnsHandler> stopClass = MdnsHandler.class;
            jsHandler.setProperty("stop", this.jsContext.createJSFunction(this, Method.create(Void.class, stopClass.getMethod("stop", new Class[0]))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Intrinsics.checkNotNullExpressionValue(jsHandler, "jsHandler");
        return jsHandler;
    }

    public final void release() {
        // Ends discovery the same way stop does, leaving the handler able to start again.
        stop();
    }

    public final void start(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        // A second start before stop is ignored, even with a different service type.
        if (!this.started) {
            this.started = true;
            InternalMdnsManager previousManager = this.discoveryManager;
            if (previousManager != null) {
                // Ends any discovery left on the previous manager, using whatever listener is
                // currently stored.
                previousManager.stopServiceDiscovery(this.discoveryListener);
            }
            this.discoveryManager = new InternalMdnsManager(this.context, serviceType);
            InternalMdnsManager newManager = this.discoveryManager;
            if (newManager != null) {
                newManager.stopServiceDiscovery(this.discoveryListener);
            }
            // The old listener is dropped and a new one made, so each start reports through a
            // fresh listener.
            this.discoveryListener = null;
            this.discoveryListener = new MdnsDiscoveryListener(this.coreEngine);
            InternalMdnsManager currentManager = this.discoveryManager;
            if (currentManager != null) {
                // Discovery begins only after both the manager and the listener have been
                // replaced.
                currentManager.discoverServices(this.discoveryListener);
            }
        }
    }

    public final void stop() {
        InternalMdnsManager manager = this.discoveryManager;
        if (manager != null) {
            // When start never ran, the manager is null and only the fields below are reset.
            manager.stopServiceDiscovery(this.discoveryListener);
        }
        this.discoveryListener = null;
        // Resetting started lets the next start call run.
        this.started = false;
    }
}
