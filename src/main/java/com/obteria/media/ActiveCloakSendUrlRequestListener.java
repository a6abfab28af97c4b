/*
 * Application hook for the core's network requests. It returns whether sending worked, and any
 * ActiveCloakException it throws is turned into false by the adapter.
 */
package com.obteria.media;

/**
 * Sends the url requests (licence, entitlement) of the DRM core for the application.
 */
public interface ActiveCloakSendUrlRequestListener {
    boolean sendUrlRequest(ActiveCloakAgent agent, ActiveCloakSendUrlRequestReason reason, String url,
                           String headers, byte[] body) throws ActiveCloakException;
}
