/*
 * Gives JavaScript a persistent string key-value store. Values live in an in-memory HashMap
 * mirrored to a private SharedPreferences file: the constructor fills the map from the file,
 * writes go to both, and reads try the map before the file. createJSObject exposes set, get,
 * delete and keys as functions on a JS object bound to this instance.
 */
package tv.zenmetor.smartlib.engine.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class CacheHandler {
    public static final Companion Companion = new Companion(null);
    public final JSContext jsContext;
    public final SharedPreferences preferences;
    /**
     * In-memory copy of the stored strings, key to value; keys() lists only what is here.
     */
    public final HashMap storage;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        private Companion() {
        }
    }

    public CacheHandler(Context context, JSContext jsContext) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(jsContext, "jsContext");
        this.jsContext = jsContext;
        this.storage = new HashMap();
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        SharedPreferences sharedPreferences = context.getSharedPreferences("smartlib-cache-handler", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026r\", Context.MODE_PRIVATE)");
        this.preferences = sharedPreferences;
        loadPersistedEntries();
    }

    public final void loadPersistedEntries() {
        LoggerManager.Companion.getInstance().printDebugLogs("BpkCacheHandler", "Init cache handler...");
        Map all = this.preferences.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "localStorage.all");
        Iterator it = all.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Only String values are loaded; entries of any other type in the file are skipped and
            // stay out of keys().
            if (value instanceof String) {
                HashMap hashMap = this.storage;
                Intrinsics.checkNotNullExpressionValue(key, "key");
                hashMap.put(key, value);
            }
        }
    }

    public final JSObject createJSObject() {
        JSObject jsHandler = this.jsContext.createJSObject();
        try {
            JSContext setContext = this.jsContext;
            Class<CacheHandler> setClass = CacheHandler.class;
            // Each JS function wraps a public method of this class found by reflection, declared
            // with Void as the result for set and delete and JSValue for get and keys.
            jsHandler.setProperty("set", setContext.createJSFunction(this, Method.create(Void.class, setClass.getMethod("set", new Class[]{String.class, String.class}))));
            JSContext getContext = this.jsContext;
            Class<CacheHandler> getClass = CacheHandler.class;
            jsHandler.setProperty("get", getContext.createJSFunction(this, Method.create(JSValue.class, getClass.getMethod("get", new Class[]{String.class}))));
            JSContext deleteContext = this.jsContext;
            Class<CacheHandler> deleteClass = CacheHandler.class;
            jsHandler.setProperty("delete", deleteContext.createJSFunction(this, Method.create(Void.class, deleteClass.getMethod("delete", new Class[]{String.class}))));
            JSContext keysContext = this.jsContext;
            Class<CacheHandler> keysClass = CacheHandler.class;
            jsHandler.setProperty("keys", keysContext.createJSFunction(this, Method.create(JSValue.class, keysClass.getMethod("keys", new Class[0]))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Intrinsics.checkNotNullExpressionValue(jsHandler, "jsHandler");
        return jsHandler;
    }

    public final void delete(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Removed from memory and file alike; a missing key changes neither.
        this.storage.remove(key);
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.remove(key);
        // apply writes to disk in the background, while the in-memory change is already visible.
        edit.apply();
    }

    public final JSValue get(String key) {
        JSValue value;
        String expression;
        Intrinsics.checkNotNullParameter(key, "key");
        // A hit in memory avoids reading the file.
        if (this.storage.containsKey(key)) {
            value = this.jsContext.createJSString((String) this.storage.get(key));
            expression = "jsContext.createJSString(storage[key])";
        } else {
            // A value found only in the file is copied into the map, so later reads and keys()
            // include it.
            String string = this.preferences.getString(key, (String) null);
            if (string != null) {
                this.storage.put(key, string);
                value = this.jsContext.createJSString(string);
                expression = "jsContext.createJSString(item)";
            } else {
                // Missing keys come back as JS undefined rather than null.
                value = this.jsContext.createJSUndefined();
                expression = "jsContext.createJSUndefined()";
            }
        }
        // The expression text is only the message used if the value is null.
        Intrinsics.checkNotNullExpressionValue(value, expression);
        return value;
    }

    public final JSValue keys() {
        // Copies the key set into a list for QuickJSUtils to convert; the order follows HashMap
        // iteration and is not sorted.
        ArrayList keys = new ArrayList(this.storage.keySet());
        JSValue value = QuickJSUtils.toJS(this.jsContext, keys);
        Intrinsics.checkNotNullExpressionValue(value, "toJS(jsContext, keys)");
        return value;
    }

    public final void set(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A null value is rejected here with an exception, so the store only holds strings.
        Intrinsics.checkNotNullParameter(value, "value");
        // Memory is updated before the file, so a get right after set sees the new value even
        // before apply finishes.
        this.storage.put(key, value);
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }
}
