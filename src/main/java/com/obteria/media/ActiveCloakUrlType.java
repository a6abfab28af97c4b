/*
 * Stream formats with fixed values 0 to 3, which getValue hands to code that needs the numeric
 * form.
 */
package com.obteria.media;

/**
 * The stream formats a player can open.
 */
public enum ActiveCloakUrlType {
    HLS(0), IIS(1), ENVELOPE(2), DASH(3);

    private final int value;

    ActiveCloakUrlType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
