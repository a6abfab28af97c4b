/*
 * Bridges the core session's event sink to the public listener, turning the raw int event type
 * into an ActiveCloakEventType and passing the three arguments and the message through unchanged.
 */
package com.obteria.media;

/**
 * Hands a player session's events to the player's event listener.
 */
class EventListenerAdapter implements ActiveCloakCore.EventSink {

    private final ActiveCloakMediaPlayer player;
    private final ActiveCloakEventListener listener;

    EventListenerAdapter(ActiveCloakMediaPlayer player, ActiveCloakEventListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void onEvent(int eventType, long arg1, long arg2, long arg3, String message) {
        // With no listener the event is dropped.
        if (listener != null) {
            listener.onEvent(ActiveCloakEventType.fromValue(eventType), arg1, arg2, arg3, message);
        }
    }
}
