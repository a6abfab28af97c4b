/*
 * Callback taking the previous and the new device id.
 */
package com.obteria.media;

/**
 * Told when the device id the DRM core computes changes.
 */
public interface ActiveCloakDeviceIdChangedListener {
    void deviceIdChanged(String oldDeviceId, String newDeviceId);
}
