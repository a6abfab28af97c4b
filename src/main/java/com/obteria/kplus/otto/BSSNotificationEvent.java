/*
 * Empty event type: an instance signals only by its class.
 */
package com.obteria.kplus.otto;

public class BSSNotificationEvent {
    public BSSNotificationEvent() {
    }
}
