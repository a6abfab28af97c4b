/*
 * Turns the core's numeric agent events into ActiveCloakEventType values and passes them on, with
 * their three arguments and message, to the agent's eventListener.
 */
package com.obteria.media;

/**
 * Hands the core's agent events to the agent's event listener.
 */
class ActiveCloakEventAdapter implements ActiveCloakCore.EventSink {

    private final ActiveCloakAgent agent;

    ActiveCloakEventAdapter(ActiveCloakAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onEvent(int eventType, long arg1, long arg2, long arg3, String message) {
        // The listener field is read at every event, so events arriving while it is null are
        // dropped.
        if (agent.eventListener != null) {
            agent.eventListener.onEvent(ActiveCloakEventType.fromValue(eventType), arg1, arg2, arg3, message);
        }
    }
}
