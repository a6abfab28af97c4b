/*
 * Event holding one message string, set only in its constructor and read back.
 */
package com.obteria.kplus.otto;

public class ForceLogoutEvent {

    private String message;

    public ForceLogoutEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
