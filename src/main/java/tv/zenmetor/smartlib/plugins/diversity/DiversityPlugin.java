/*
 * Loads an optional handler class by name, asks it for a script object, and registers that object
 * with the core singleton under "DiversityPluginManager". init does nothing once it has succeeded;
 * on any failure it logs the cause and leaves initialized false, so a later call tries again.
 * release only clears the flag.
 */
package tv.zenmetor.smartlib.plugins.diversity;

import android.content.Context;

import com.hippo.quickjs.android.JSObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.CoreSingleton;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class DiversityPlugin {

    public final CoreEngine engine;
    public final Context context;
    public final CoreSingleton coreSingleton;
    public boolean initialized = false;
    public Object handler;

    public DiversityPlugin(Context context, CoreEngine engine) {
        // Holding the application context, when there is one, keeps the plugin from retaining a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext(): context;
        this.engine = engine;
        coreSingleton = engine.getCoreSingleton();
        engine.getJSContext();

    }

    public void init() {
        if(!initialized) {
            try {
                // Reflection lets this run without the handler class present; the class needs a
                // public (Context, CoreEngine) constructor and a no-argument createJSObject
                // declared on it that returns a JSObject.
                Class clazz = Class.forName("tv.zenmetor.smartlib.plugins.diversity.DiversityHandler");
                Constructor constructor = clazz.getConstructor(Context.class,CoreEngine.class);
                handler = constructor.newInstance(context, engine);
                Class handlerClass = handler.getClass();
                Method method = handlerClass.getDeclaredMethod("createJSObject");
                JSObject object = (JSObject) method.invoke(handler);
                final Object[] args = new Object[] {object};
                // The flag is set only after registration succeeds, so a failure at any earlier
                // step leaves init free to try again.
                coreSingleton.attachHandler("DiversityPluginManager",args);
                initialized = true;
                LoggerManager.getInstance().printDebugLogs("BpkDiversityPlugin", "Diversity plugin loaded");
            } catch (Exception e) {
                // For failures inside the constructor or createJSObject, reflection wraps the
                // thrown exception, so getCause shows the underlying one.
                LoggerManager.getInstance().printDebugLogs("BpkDiversityPlugin", "Diversity plugin not loaded (" + e.getCause() + ")");
            }
        }
    }

    /**
     * Only resets the flag; the handler object and the registration made by init are kept, and a
     * later init creates and attaches a new handler.
     */
    public void release() {
        if(initialized) {
            initialized = false;
        }
    }
}
