/*
 * Wraps a pending getManager or getSingleton request as a Runnable for the engine's executor. The
 * constructor used picks the mode, and run passes the stored engine, name and callback to the
 * matching static resolver in CoreEngine.
 */
package tv.zenmetor.smartlib.engine;

import tv.zenmetor.smartlib.engine.executor.CoreJSCallback;

public final class CoreEngineTask implements Runnable {
    // 0 resolves a singleton, any other value a manager of SmartLib
    public final int mode;
    public final CoreEngine engine;
    public final String name;
    public final CoreJSCallback callback;

    /**
     * The two constructors differ only in argument order: engine first sets mode 1 and callback
     * first sets mode 0.
     */
    public CoreEngineTask(CoreEngine engine, String name, CoreJSCallback callback) {
        mode = 1;
        this.engine = engine;
        this.name = name;
        this.callback = callback;
    }

    public CoreEngineTask(CoreJSCallback callback, CoreEngine engine, String name) {
        mode = 0;
        this.callback = callback;
        this.engine = engine;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CoreEngine.resolveSingleton(this.callback, this.engine, this.name);
                return;
            default:
                CoreEngine.resolveManager(this.engine, this.name, this.callback);
        }
    }
}
