/*
 * Forwards the core's device-id change, with the old and new id unchanged, to the application's
 * listener; when the listener is null the change is silently dropped.
 */
package com.obteria.media;

/**
 * Hands the core's device id changes to the application's listener.
 */
class ActiveCloakDeviceIdAdapter implements ActiveCloakCore.DeviceIdSink {

    private final ActiveCloakAgent agent;
    private final ActiveCloakDeviceIdChangedListener listener;

    ActiveCloakDeviceIdAdapter(ActiveCloakAgent agent, ActiveCloakDeviceIdChangedListener listener) {
        this.agent = agent;
        this.listener = listener;
    }

    @Override
    public void deviceIdChanged(String oldId, String newId) {
        if (listener != null) {
            listener.deviceIdChanged(oldId, newId);
        }
    }
}
