/*
 * Single callback for an agent's or player's events, with their arguments and message.
 */
package com.obteria.media;

/**
 * Receives the events of an agent or a player.
 */
public interface ActiveCloakEventListener {
    void onEvent(ActiveCloakEventType eventType, long arg1, long arg2, long arg3, String message);
}
