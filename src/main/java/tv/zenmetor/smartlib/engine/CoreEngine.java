/*
 * Hosts the process-wide JavaScript engine. init stores the application context, builds the ad
 * manager and queues loadEngine on the executor. loadEngine creates a QuickJS runtime and context,
 * evaluates the bundled script asset and wraps its global smartlib object in a CoreSingleton. It
 * then passes native handler objects to named JavaScript singletons through initSingleton and sets
 * up the plugins. getManager and getSingleton queue lookups on the same executor, and each
 * callback receives the JavaScript object found. release queues shutdown, stops the executor and
 * swaps in a fresh one so init can run again.
 */
package tv.zenmetor.smartlib.engine;

import android.content.Context;
import android.content.res.AssetManager;

import com.hippo.quickjs.android.JSObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.JSRuntime;
import tv.zenmetor.motorjs.QuickJS;
import tv.zenmetor.smartlib.ad.InternalAdManager;
import tv.zenmetor.smartlib.engine.executor.CoreExecutor;
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;
import tv.zenmetor.smartlib.engine.executor.CoreWorker;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.engine.player.PlayerManagerHandler;
import tv.zenmetor.smartlib.engine.system.CacheHandler;
import tv.zenmetor.smartlib.engine.system.LoggerHandler;
import tv.zenmetor.smartlib.engine.system.MdnsHandler;
import tv.zenmetor.smartlib.engine.system.RequestHandler;
import tv.zenmetor.smartlib.plugins.diversity.DiversityPlugin;
import tv.zenmetor.smartlib.plugins.omsdk.OMSDKPlugin;

public final class CoreEngine {
    public static final Companion Companion = new Companion(null);
    /**
     * Created eagerly when the class loads, and both getInstance methods return it, so every
     * caller shares one engine; the constructor reads the logger handler from LoggerManager at
     * that moment.
     */
    public static final CoreEngine instance = new CoreEngine();

    public final LoggerHandler loggerHandler;

    /**
     * From here down, every field except executor and initialized stays null until init or
     * loadEngine assigns it; reading one through its getter or an inline check while it is null
     * throws an uninitialized-property exception instead of returning null.
     */
    public InternalAdManager internalAdManager;
    public MdnsHandler mdnsHandler;
    public OMSDKPlugin omsdkPlugin;
    public JSContext jsContext;
    public JSRuntime jsRuntime;

    public Context context;
    public PlayerManagerHandler playerManager;
    public RequestHandler requestHandler;
    public CacheHandler cacheHandler;
    public CoreExecutor executor;
    public CoreSingleton coreSingleton;
    /**
     * Makes a second init a no-op; it is set only after init has queued loading and activated the
     * plugin, and release clears it.
     */
    public boolean initialized;
    public CoreWorker worker;

    public CoreEngine() {
        this.loggerHandler = LoggerManager.Companion.getInstance().getLoggerHandler();
        // All engine work is queued on this executor; release stops it and replaces it, so a
        // reference kept from before release points to the stopped one.
        executor = new CoreExecutor();
    }

    public static final synchronized CoreEngine getInstance() {
        return Companion.getInstance();
    }

    public final CoreExecutor getCoreExecutor() {
        return executor;
    }

    public final CoreSingleton getCoreSingleton() {
        CoreSingleton coreSingleton = this.coreSingleton;
        if (coreSingleton != null) {
            return coreSingleton;
        }
        // The call above always throws, so the following throw null is never reached; this happens
        // when loadEngine has not yet assigned the field.
        Intrinsics.throwUninitializedPropertyAccessException("coreSingleton");
        throw null;
    }

    public final JSContext getJSContext() {
        JSContext jsContext = this.jsContext;
        if (jsContext != null) {
            return jsContext;
        }
        Intrinsics.throwUninitializedPropertyAccessException("jsContext");
        throw null;
    }

    /**
     * Queues a task that reads the property name from the SmartLib singleton and runs the callback
     * with it from the executor, on which init queued loadEngine through executeFirst.
     */
    public final void getManager(String name, CoreJSCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        executor.execute(new CoreEngineTask(this, name, callback));
    }

    /**
     * Like getManager, but the callback gets the named top-level singleton itself from
     * CoreSingleton.getSingleton, so repeat calls yield the same cached object.
     */
    public final void getSingleton(String name, CoreJSCallback callback) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(callback, "callback");
        executor.execute(new CoreEngineTask(callback, this, name));
    }

    public final synchronized void init(Context applicationContext) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        if (this.initialized) {
            return;
        }
        // The start time is captured here and handed to loadEngine, so the load time it logs also
        // counts the time the task waited before running.
        long currentTimeMillis = System.currentTimeMillis();
        LoggerManager.Companion.getInstance().printDebugLogs("BpkCoreEngine", "Loading engine...");
        LoggerManager.Companion.getInstance().printDebugLogs("BpkCoreEngine", "Version: 600c344");
        this.context = applicationContext;
        this.internalAdManager = new InternalAdManager(getContext(), this);
        // The ad manager does its first setup synchronously on the caller's thread; its init step
        // runs later inside loadEngine.
        getInternalAdManager().initOnSameThread();
        // Loading is queued through executeFirst, and only after that is the executor started.
        this.executor.executeFirst(() -> loadEngine(this, applicationContext, currentTimeMillis));
        this.executor.start();
        // activate needs the plugin that loadEngine creates on the executor; if the field is still
        // null at this point, init throws and initialized stays false.
        OMSDKPlugin omsdkPlugin = this.omsdkPlugin;
        if (omsdkPlugin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("omsdkPlugin");
            throw null;
        }
        omsdkPlugin.activate();
        this.initialized = true;
    }

    /**
     * initialized is cleared first, so isInitialized reports false at once. shutdown is queued for
     * the native resources, then this executor is stopped and replaced so a later init has one to
     * start.
     */
    public final void release() {
        if (this.initialized) {
            this.initialized = false;
            this.executor.execute(() -> shutdown(this));
            this.executor.stop();
            this.executor = new CoreExecutor();
        }
    }

    public final CoreWorker getWorker() {
        CoreWorker coreWorker = this.worker;
        if (coreWorker != null) {
            return coreWorker;
        }
        Intrinsics.throwUninitializedPropertyAccessException("worker");
        throw null;
    }

    public final Context getContext() {
        Context context = this.context;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    public final InternalAdManager getInternalAdManager() {
        InternalAdManager internalAdManager = this.internalAdManager;
        if (internalAdManager != null) {
            return internalAdManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("internalAdManager");
        throw null;
    }

    public final PlayerManagerHandler getPlayerManager() {
        PlayerManagerHandler playerManagerHandler = this.playerManager;
        if (playerManagerHandler != null) {
            return playerManagerHandler;
        }
        Intrinsics.throwUninitializedPropertyAccessException("playerManager");
        throw null;
    }

    public final RequestHandler getRequestHandler() {
        RequestHandler requestHandler = this.requestHandler;
        if (requestHandler != null) {
            return requestHandler;
        }
        Intrinsics.throwUninitializedPropertyAccessException("requestHandler");
        throw null;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }

    /**
     * Releases the mDNS handler, the ad manager and the OMSDK plugin, then closes the JavaScript
     * context before the runtime it was created from. Any of these fields that is still null
     * throws and skips the remaining steps.
     */
    public static final void shutdown(CoreEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "this$0");

        MdnsHandler mdnsHandler = engine.mdnsHandler;
        if (mdnsHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mdnsHandler");
            throw null;
        }
        mdnsHandler.release();

        engine.getInternalAdManager().release();
        OMSDKPlugin omsdkPlugin = engine.omsdkPlugin;
        if (omsdkPlugin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("omsdkPlugin");
            throw null;
        }
        omsdkPlugin.release();
        engine.getJSContext().close();

        JSRuntime jsRuntime = engine.jsRuntime;
        if (jsRuntime != null) {
            jsRuntime.close();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("jsRuntime");
            throw null;
        }
    }

    /**
     * Runs as the executor task queued by init. Together with init it assigns every nullable
     * field, and it throws partway through, leaving later fields null, if any step fails.
     */
    public static final void loadEngine(CoreEngine engine, Context applicationContext, long startAt) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(applicationContext, "$applicationContext");

        engine.jsRuntime = new QuickJS.Builder().build().createJSRuntime();
        JSRuntime runtime = engine.jsRuntime;
        if (runtime != null) {
            // Raises the runtime's stack limit to 10000000 before any script is evaluated.
            runtime.setMaxStackSize(10000000);
            JSRuntime currentRuntime = engine.jsRuntime;
            if (currentRuntime != null) {
                engine.jsContext = currentRuntime.createJSContext();
                JSContext jsContext = engine.getJSContext();

                String jsScript = null;
                try {
                    AssetManager assetManager = applicationContext.getAssets();
                    InputStream inputStream = null;
                    try {
                        // If the asset cannot be opened, the exception is only printed,
                        // inputStream stays null and the null check below throws, which ends the
                        // load.
                        inputStream = assetManager.open("smartlib.min.js");
                    } catch (IOException e) { e.printStackTrace();}

                    Intrinsics.checkNotNull(inputStream);
                    // The buffer is sized from available() and filled by a single read, and the
                    // bytes are decoded as UTF-8.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    jsScript = new String(buffer, StandardCharsets.UTF_8);
                } catch (IOException e) { e.printStackTrace(); }

                // The script must define a global smartlib object, which is read next; every named
                // singleton below is looked up on it.
                jsContext.evaluate(jsScript, "smartlib.js");

                JSObject property = engine.getJSContext().getGlobalObject()
                        .getProperty("smartlib").cast(JSObject.class);

                Intrinsics.checkNotNullExpressionValue(property, "jsContext.globalObject.g\u2026ss.java\n                )");
                engine.coreSingleton = new CoreSingleton(property);

                LoggerManager.Companion.getInstance().printDebugLogs("BpkCoreEngine", "Registering system functions...");

                engine.worker = new CoreWorker(engine);

                // Registration runs in a fixed order: LoggerManager, RequestManager and
                // MdnsManager, then the ad manager and the plugins, then PlayerManager and
                // CacheManager. Each native handler is exposed as a JavaScript object and passed
                // to the init of the matching singleton.
                JSObject loggerObject = engine.loggerHandler.createJSObject(engine.getJSContext());
                engine.getCoreSingleton().initSingleton("LoggerManager", loggerObject);

                engine.requestHandler = new RequestHandler(engine.getContext(), engine.getJSContext());
                JSObject requestObject = engine.getRequestHandler().createJSObject();
                engine.getCoreSingleton().initSingleton("RequestManager", requestObject);

                engine.mdnsHandler = new MdnsHandler(engine.getContext(), engine);
                CoreSingleton coreSingleton = engine.getCoreSingleton();
                MdnsHandler mdnsHandler = engine.mdnsHandler;
                if (mdnsHandler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mdnsHandler");
                    throw null;
                }
                coreSingleton.initSingleton("MdnsManager", mdnsHandler.createJSObject());
                // The second stage of the ad manager setup, after initOnSameThread in init.
                engine.getInternalAdManager().init();
                engine.omsdkPlugin = new OMSDKPlugin(engine.getContext(), engine);
                OMSDKPlugin omsdkPlugin = engine.omsdkPlugin;
                if (omsdkPlugin == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("omsdkPlugin");
                    throw null;
                }
                omsdkPlugin.init();
                // The diversity plugin is not kept in a field, so shutdown does not release it.
                new DiversityPlugin(engine.getContext(), engine).init();
                engine.playerManager = new PlayerManagerHandler(engine.getJSContext());
                engine.getCoreSingleton().initSingleton("PlayerManager", engine.getPlayerManager().createJSObject());
                engine.cacheHandler = new CacheHandler(engine.getContext(), engine.getJSContext());
                CoreSingleton cacheCoreSingleton = engine.getCoreSingleton();
                CacheHandler cacheHandler = engine.cacheHandler;
                if (cacheHandler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cacheHandler");
                    throw null;
                }
                cacheCoreSingleton.initSingleton("CacheManager", cacheHandler.createJSObject());

                LoggerManager.Companion.getInstance().printDebugLogs("BpkCoreEngine",
                        "Took " + (System.currentTimeMillis() - startAt) + "ms to load");
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("jsRuntime");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("jsRuntime");
            throw null;
        }
    }

    /**
     * Gets the SmartLib singleton, which getSingleton creates on first use, reads the requested
     * property from it as a JSObject, and throws before the callback if that result is null.
     */
    public static final void resolveManager(CoreEngine engine, String name, CoreJSCallback callback) {
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(callback, "$callback");
        JSObject property = engine.getCoreSingleton().getSingleton("SmartLib")
                .getProperty(name)
                .cast(JSObject.class);
        Intrinsics.checkNotNullExpressionValue(property, "jsManager");
        callback.run(property);
    }

    /**
     * Passes the cached or newly created singleton named name to the callback.
     */
    public static final void resolveSingleton(CoreJSCallback callback, CoreEngine engine, String name) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        Intrinsics.checkNotNullParameter(engine, "this$0");
        Intrinsics.checkNotNullParameter(name, "$name");
        callback.run(engine.getCoreSingleton().getSingleton(name));
    }

    /**
     * Companion holder whose synchronized getInstance returns the same eagerly created engine as
     * the static field.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public static void getInstance$annotations() {}

        public final synchronized CoreEngine getInstance() {
            return CoreEngine.instance;
        }
    }
}
