/*
 * It only holds the engine it was built with and has no calls of its own.
 */
package tv.zenmetor.smartlib.request;

import tv.zenmetor.smartlib.engine.CoreEngine;

/**
 * Handle on the engine's request handling, given out by SmartLib.getRequestManager().
 */
public class RequestManager {
    public final CoreEngine engine;

    public RequestManager(CoreEngine engine) {
        this.engine = engine;
    }
}
