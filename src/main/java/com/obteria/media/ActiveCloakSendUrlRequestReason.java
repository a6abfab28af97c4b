/*
 * Names the core's request reasons by position, from 0 for LICENSE to 3 for TELEMETRY.
 */
package com.obteria.media;

/**
 * Why the DRM core asks the application to send a url request.
 */
public enum ActiveCloakSendUrlRequestReason {
    LICENSE, ENTITLEMENT, PROVISIONING, TELEMETRY;

    public static ActiveCloakSendUrlRequestReason fromValue(int value) {
        // Any other value, such as 4 or -1, falls back to LICENSE.
        return value >= 0 && value < values().length ? values()[value] : LICENSE;
    }
}
