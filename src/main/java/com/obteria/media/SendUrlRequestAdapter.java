/*
 * Bridges the core's URL request sink to the public listener, converting the reason code and
 * passing the player's agent along with the URL, headers and body.
 */
package com.obteria.media;

/**
 * Hands a player session's url requests to the player's send-url listener.
 */
class SendUrlRequestAdapter implements ActiveCloakCore.UrlRequestSink {

    private final ActiveCloakMediaPlayer player;
    private final ActiveCloakSendUrlRequestListener listener;

    SendUrlRequestAdapter(ActiveCloakMediaPlayer player, ActiveCloakSendUrlRequestListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public boolean sendUrlRequest(int reason, String url, String headers, byte[] body) {
        // The request is reported as not sent (false) when there is no listener, and also when the
        // listener throws ActiveCloakException.
        if (listener == null) {
            return false;
        }
        try {
            return listener.sendUrlRequest(player.agent, ActiveCloakSendUrlRequestReason.fromValue(reason), url, headers, body);
        } catch (ActiveCloakException e) {
            return false;
        }
    }
}
