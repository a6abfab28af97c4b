/*
 * A single shared instance keeps the library as one JSON array string in the acms_library
 * preferences. Every read parses the whole string, and every add rewrites it. Both public methods
 * lock the instance, so one add's read-modify-write can't interleave with another made through it.
 */
package com.obteria.activecloakmediasample.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obteria.media.ActiveCloakUrlType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The library of downloaded contents (their local file:// urls), kept in the app's preferences.
 */
public class ACMS_LibraryManager {

    private static final String PREFERENCES = "acms_library";
    private static final String KEY_ENTRIES = "entries";

    public static final ACMS_LibraryManager INSTANCE = new ACMS_LibraryManager();

    private ACMS_LibraryManager() {
    }

    public synchronized List<ACMS_ContentDescriptor> getLibrary(Context context) {
        List<ACMS_ContentDescriptor> library = new ArrayList<ACMS_ContentDescriptor>();
        try {
            // A library that was never written reads as "[]", which gives an empty list.
            JSONArray entries = new JSONArray(preferences(context).getString(KEY_ENTRIES, "[]"));
            // Malformed JSON stops the loop, and the entries already read are still returned.
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                library.add(new ACMS_ContentDescriptor(entry.getString("label"), entry.getString("url"),
                        ActiveCloakUrlType.valueOf(entry.getString("type")), entry.getBoolean("protected"), entry.getBoolean("ske")));
            }
        } catch (JSONException e) {
            // An unreadable library reads as empty.
        }
        return library;
    }

    /** Adds the content unless an entry with its url is there. */
    public synchronized void addLibraryEntry(Context context, ACMS_ContentDescriptor cd) {
        JSONArray entries = new JSONArray();
        try {
            for (ACMS_ContentDescriptor existing : getLibrary(context)) {
                if (existing.getUrl().equals(cd.getUrl())) {
                    return;
                }
                entries.put(toJson(existing));
            }
            entries.put(toJson(cd));
        } catch (JSONException e) {
            return;
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // string for the next getLibrary.
        preferences(context).edit().putString(KEY_ENTRIES, entries.toString()).apply();
    }

    private static JSONObject toJson(ACMS_ContentDescriptor cd) throws JSONException {
        // The type is stored by its name, so reordering the enum leaves stored entries readable,
        // unlike the parcel's ordinal.
        return new JSONObject().put("label", cd.getLabel()).put("url", cd.getUrl()).put("type", cd.getType().name())
                .put("protected", cd.getIsProtected()).put("ske", cd.getIsSkeEnabled());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
