/*
 * Connects a Java-side manager to a JavaScript object run by the core engine. init asks the engine
 * for the singleton registered as "RealTimeMonitoringManager" and passes it a StringArgCallback
 * carrying the app UUID. callInit calls that object's script init function with the UUID as a JS
 * string. getInstance creates one shared instance on first use.
 */
package tv.zenmetor.smartlib.monitoring;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.StringArgCallback;

public class RealTimeMonitoringManager {
    public static String TAG = "BpkRealTimeMonitoringMgr";
    public static RealTimeMonitoringManager instance = null;

    public static void callInit(String appUuid , JSObject obj) {
        JSContext jsContext = CoreEngine.getInstance().getJSContext();
        obj.getProperty("init").cast(JSFunction.class).invoke(obj, new JSValue[]{jsContext.createJSString(appUuid)});
        // Runs the jobs queued by the script init call right away, so its asynchronous follow-up
        // work finishes before callInit returns.
        QuickJSUtils.executePendingJobs(jsContext);
    }

    public RealTimeMonitoringManager() {
        super();
    }

    public static RealTimeMonitoringManager getInstance() {
        if (null == instance) {
            instance = new RealTimeMonitoringManager();
        }
        return instance;
    }

    public void init(String appUuid) {
        CoreEngine.getInstance().getSingleton("RealTimeMonitoringManager", new StringArgCallback(appUuid, 4));
    }
}
