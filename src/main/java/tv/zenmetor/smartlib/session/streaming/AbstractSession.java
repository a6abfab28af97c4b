/*
 * Wraps a JS session object and forwards the app's calls to its functions of the same name. Public
 * calls queue their JS work on the engine executor, and the final apply methods and call are that
 * work, so they belong on the executor thread. attachPlayer asks the engine's player manager for
 * an adapter and passes its JS adapter to the session. Values such as positions are read from JS
 * into AtomicReferences, which start at a default that is kept when JS returns no number. Ad data
 * from JS reaches the app's listener through AdDataListenerWrapper.
 */
package tv.zenmetor.smartlib.session.streaming;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.executor.CoreExecutor;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;

/**
 * Calls common to streaming and analytics sessions. Public calls run their JS work on the engine executor;
 * the apply methods are that work.
 */
public class AbstractSession {
    public static String TAG = "BpkSession";

    public final CoreExecutor mCoreExecutor;
    public final JSContext mJSContext;
    public final JSObject mObject;
    /**
     * Replaced on every attachPlayer, and null when the last attach found no adapter.
     */
    public PlayerAdapterHandler mPlayerAdapter;

    public AbstractSession(JSObject object) {
        mObject = object;
        // The executor and JS context are taken from the engine at construction, so the engine
        // must exist before a session is created.
        mCoreExecutor = CoreEngine.getInstance().getCoreExecutor();
        mJSContext = CoreEngine.getInstance().getJSContext();
    }

    /**
     * Attaches the player to this session; a player no adapter accepts leaves the session without one.
     */
    public void attachPlayer(Object player) {
        // The new adapter is looked up before the old one is let go. Only detachPlayerOnSameThread
        // is called on the old one, so its session objects are not released here.
        PlayerAdapterHandler adapter = CoreEngine.getInstance().getPlayerManager().attachPlayer(player, null);
        if (mPlayerAdapter != null) {
            mPlayerAdapter.detachPlayerOnSameThread();
        }
        mPlayerAdapter = adapter;
        if (adapter != null) {
            // The JS session is told of the adapter on the executor; when no adapter was found, JS
            // is not called, although the old adapter was still dropped.
            mCoreExecutor.execute(() -> call("attachPlayer", adapter.getJSPlayerAdapter()));
        }
    }

    /**
     * The attached adapter, which is also the player's media source event listener; null without a player.
     */
    public Object getListener() {
        return mPlayerAdapter;
    }

    public void setCustomParameter(String name, String value) {
        mCoreExecutor.execute(() -> applyParameter(name, value));
    }

    public void setOption(int key, int value) {
        mCoreExecutor.execute(new IntOptionTask(key, value, 0, this));
    }

    public void setOption(int key, boolean value) {
        mCoreExecutor.execute(new BooleanOptionTask(this, key, value, 0));
    }

    /** Ads of this session are handled by the AdManager. */
    public void activateAdvertising() {
        AdManager.getInstance().activateAdvertising();
    }

    public void setAdEventsListener(AdManager.AdEventsListener listener) {
        AdManager.getInstance().setAdEventsListener(listener);
    }

    /** The listener receives the session's ad breaks each time the engine learns of new ones. */
    public void setAdDataListener(AdManager.AdDataListener listener) {
        // The wrapper is built now, but the JS function is created and handed to JS on the
        // executor.
        AdDataListenerWrapper wrapper = new AdDataListenerWrapper(listener);
        mCoreExecutor.execute(() -> {
            try {
                // This exposes AdDataListenerWrapper.onAdData(JSValue) to JS as a function bound
                // to the wrapper. If the method is not found, only a stack trace is printed and
                // setAdDataListener is never called.
                Method method = Method.create(Void.class, AdDataListenerWrapper.class.getMethod("onAdData", JSValue.class));
                call("setAdDataListener", mJSContext.createJSFunction(wrapper, method));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        });
    }

    /** The position to store as a bookmark, or null while the session has none. */
    public Long getPositionForBookmark() {
        // The result stays null unless JS returns a number, which is read as a long.
        AtomicReference<Long> result = new AtomicReference<>(null);
        mCoreExecutor.execute(() -> {
            JSValue position = call("getPositionForBookmark");
            if (position instanceof JSNumber) {
                result.set(((JSNumber) position).getLong());
            }
        });
        return result.get();
    }

    public long getPositionForPlayback(long position) {
        // pip defaults to false.
        return getPositionForPlayback(position, false);
    }

    /**
     * The position to start playback at, for the given stored position; the given one when the engine
     * has no other.
     */
    public long getPositionForPlayback(long position, boolean pip) {
        // The result starts at the given position. For example, 120000 with JS returning 90000
        // gives 90000, and 120000 with JS returning a non-number gives 120000.
        AtomicReference<Long> result = new AtomicReference<>(position);
        mCoreExecutor.execute(() -> {
            JSValue corrected = call("getPositionForPlayback", mJSContext.createJSNumber(position), mJSContext.createJSBoolean(pip));
            if (corrected instanceof JSNumber) {
                result.set(((JSNumber) corrected).getLong());
            }
        });
        return result.get();
    }

    ////////////////////////////////////////////////////////////////
    /// Engine-Thread APIs

    public final void applyIntOption(int key, int value) {
        // Int and boolean options go through the same JS setOption function; only the JS type of
        // the value differs.
        call("setOption", mJSContext.createJSNumber(key), mJSContext.createJSNumber(value));
    }

    public final void applyBooleanOption(int key, boolean value) {
        call("setOption", mJSContext.createJSNumber(key), mJSContext.createJSBoolean(value));
    }

    public final void applyParameter(String name, String value) {
        call("setCustomParameter", mJSContext.createJSString(name), mJSContext.createJSString(value));
    }

    public final JSValue call(String function, JSValue... args) {
        // The function is looked up by name on every call and invoked with the session object as
        // this.
        return mObject.getProperty(function).cast(JSFunction.class).invoke(mObject, args);
    }

    /**
     * Reflection target of the JS ad data listener: converts the JS ad breaks for the app's listener.
     */
    public static final class AdDataListenerWrapper {
        public final AdManager.AdDataListener listener;

        public AdDataListenerWrapper(AdManager.AdDataListener listener) {
            this.listener = listener;
        }

        /**
         * Each element of the JS array becomes one AdBreakData, in array order, so an empty array
         * gives the listener an empty list.
         */
        public void onAdData(JSValue adBreaks) throws IOException {
            JSArray jsAdBreaks = adBreaks.cast(JSArray.class);
            ArrayList<AdBreakData> list = new ArrayList<>();
            for (int i = 0; i < jsAdBreaks.getLength(); i++) {
                list.add(new AdBreakData(jsAdBreaks.getProperty(i).cast(JSObject.class)));
            }
            listener.onAdData(list);
        }
    }
}
