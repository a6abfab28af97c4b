/*
 * Bridges the core's url-request callback. It converts the numeric reason, uses the application's
 * listener when there is one and otherwise the agent's default sender, and always returns a
 * success flag to the core.
 */
package com.obteria.media;

/**
 * Hands the core's url requests to the application's send-url listener, or sends them itself.
 */
class ActiveCloakSendUrlAdapter implements ActiveCloakCore.UrlRequestSink {

    private final ActiveCloakAgent agent;
    private final ActiveCloakSendUrlRequestListener listener;

    ActiveCloakSendUrlAdapter(ActiveCloakAgent agent, ActiveCloakSendUrlRequestListener listener) {
        this.agent = agent;
        this.listener = listener;
    }

    @Override
    public boolean sendUrlRequest(int reason, String url, String headers, byte[] body) {
        // An out-of-range reason arrives as LICENSE, so the senders never receive null.
        ActiveCloakSendUrlRequestReason requestReason = ActiveCloakSendUrlRequestReason.fromValue(reason);
        try {
            if (listener != null) {
                return listener.sendUrlRequest(agent, requestReason, url, headers, body);
            }
            return agent.defaultSendUrlRequest(requestReason, url, headers, body);
        } catch (ActiveCloakException e) {
            return false;
        }
    }
}
