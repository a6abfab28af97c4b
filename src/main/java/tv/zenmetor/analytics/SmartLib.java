/*
 * Deprecated subclass that keeps the older analytics entry point working by handing out one lazily
 * created shared instance.
 */
package tv.zenmetor.analytics;

import tv.zenmetor.analytics.model.Metric;

@Deprecated
public class SmartLib extends tv.zenmetor.smartlib.SmartLib {

    public static SmartLib instance = null;

    public static SmartLib getInstance() {

        // The instance is created on the first call and the same object is returned on every later
        // call.
        if (instance == null)
            instance = new SmartLib();

        return instance;
    }

    @Deprecated
    public void stopStreamingSession(Metric.BPStatusCode statusCode) {
        // The status code is ignored; only the parent's no-argument stop runs.
        super.stopStreamingSession();
    }

}
