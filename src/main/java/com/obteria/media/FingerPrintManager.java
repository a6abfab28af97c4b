/*
 * Process-wide singleton that keeps fingerprint settings in one map keyed by property type, along
 * with the device id and display size; every setter and getter synchronizes on the instance.
 * createView reads the device id and the visible flag at the moment it is called, so a view made
 * before setDeviceId or a visibility change keeps the old text and visibility.
 */
package com.obteria.media;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the forensic fingerprint settings (interval, duration, rectangle, visibility) and makes the
 * overlay view that shows the device id over the video.
 */
public class FingerPrintManager {

    private static final FingerPrintManager INSTANCE = new FingerPrintManager();

    /**
     * Ints, booleans and strings share this map, so each typed getter checks the stored value's
     * type.
     */
    private final Map<ActiveCloakPropertyType, Object> properties = new HashMap<>();
    private String deviceId = "";
    private int displayWidth;
    private int displayHeight;

    public static FingerPrintManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getIntProperty(ActiveCloakPropertyType type) {
        Object value = properties.get(type);
        // Missing or differently typed values read as 0; e.g. after setBooleanProperty(X, true),
        // getIntProperty(X) returns 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public synchronized void setIntProperty(ActiveCloakPropertyType type, int value) {
        properties.put(type, value);
    }

    public synchronized boolean getBooleanProperty(ActiveCloakPropertyType type) {
        Object value = properties.get(type);
        // Missing or non-Boolean values read as false, so the overlay starts hidden.
        return value instanceof Boolean && (Boolean) value;
    }

    public synchronized void setBooleanProperty(ActiveCloakPropertyType type, boolean value) {
        properties.put(type, value);
    }

    public synchronized String getStringProperty(ActiveCloakPropertyType type) {
        Object value = properties.get(type);
        // Missing or non-String values read as the empty string.
        return value instanceof String ? (String) value : "";
    }

    public synchronized void setStringProperty(ActiveCloakPropertyType type, String value) {
        properties.put(type, value);
    }

    public synchronized void setDeviceId(String deviceId) {
        // A null id is stored as empty text, so createView never sets null text.
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public synchronized void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** The overlay showing the device id; hidden unless the visible property is set. */
    public TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setText(deviceId);
        view.setTextColor(Color.WHITE);
        view.setVisibility(getBooleanProperty(ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) ? TextView.VISIBLE : TextView.GONE);
        return view;
    }
}
