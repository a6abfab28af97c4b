/*
 * Decides which adapter class can drive a player object and links it to a JS adapter. For each
 * candidate that accepts the player, the engine's PlayerManager singleton builds the JS adapter
 * through createAdapter from the candidate's native object. The first candidate that gets a JS
 * adapter and attaches successfully is returned.
 */
package tv.zenmetor.smartlib.engine.player;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.player.ExoPlayerAdapter;
import tv.zenmetor.smartlib.player.Media3Adapter;

/**
 * Picks the adapter for a player object (ExoPlayer 2 or media3) and has the JS PlayerManager build its JS
 * adapter.
 */
public final class PlayerManagerHandler {
    public final JSContext jsContext;

    public PlayerManagerHandler(JSContext jsContext) {
        this.jsContext = jsContext;
    }

    /**
     * The native side handed to the JS PlayerManager's init.
     */
    public JSObject createJSObject() {
        // Returns a new, empty object; no native functions are attached to it.
        return jsContext.createJSObject();
    }

    /**
     * Returns the attached adapter, or null when no adapter accepts the player.
     */
    public PlayerAdapterHandler attachPlayer(Object player, Object mediaItem) {
        // A null player returns null without logging.
        if (player == null) {
            return null;
        }
        // New candidates are created on each call and tried in order, ExoPlayer first and then
        // media3.
        PlayerAdapterHandler[] candidates = {new ExoPlayerAdapter(), new Media3Adapter()};
        for (PlayerAdapterHandler adapter : candidates) {
            if (adapter.checkPlayer(player, mediaItem)) {
                // The lambda hands the JS adapter back through this reference; it stays null if
                // the singleton callback never stores one.
                AtomicReference<JSObject> jsAdapter = new AtomicReference<>();
                // Calls PlayerManager.createAdapter with the candidate's native object and casts
                // the result to the candidate's JS adapter.
                CoreEngine.getInstance().getSingleton("PlayerManager", playerManager -> jsAdapter.set(
                        playerManager.getProperty("createAdapter").cast(JSFunction.class)
                                .invoke(playerManager, new JSValue[]{adapter.createJSObject()}).cast(JSObject.class)));
                // A candidate without a JS adapter is skipped, and the next one is tried.
                if (jsAdapter.get() != null && adapter.attachPlayer(jsAdapter.get(), player, mediaItem)) {
                    return adapter;
                }
            }
        }
        // Reached only when no candidate both accepted and attached; the player's class name is
        // logged.
        LoggerManager.getInstance().printWarnLogs("BpkPlayerManager", "No adapter for player " + player.getClass().getName());
        return null;
    }
}
