/*
 * Keeps two flags for the Open Measurement plugin. init sets initialized, activate copies it into
 * active, and release clears both, so the order is init, then activate, with release ending it.
 */
package tv.zenmetor.smartlib.plugins.omsdk;

import android.content.Context;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

/**
 * Open Measurement plugin state, kept by the engine: set up with the engine, active once the engine is
 * initialized, dropped at shutdown.
 */
public class OMSDKPlugin {
    public final Context context;
    public final CoreEngine engine;
    public boolean initialized;
    public boolean active;

    public OMSDKPlugin(Context context, CoreEngine engine) {
        // The application context is kept when there is one, so the plugin does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.engine = engine;
    }

    public void init() {
        initialized = true;
        LoggerManager.getInstance().printDebugLogs("BpkOMSDKPlugin", "OM SDK plugin initialized");
    }

    /** Has no effect before init. */
    public void activate() {
        // For example, before init or after release this leaves active false; after init it sets
        // active to true.
        active = initialized;
    }

    public void release() {
        // Both flags are cleared, so the plugin is active again only after a new init and
        // activate.
        active = false;
        initialized = false;
    }
}
