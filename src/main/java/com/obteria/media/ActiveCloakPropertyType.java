/*
 * Gives each player property a fixed integer value, grouped by range: 1 to 3 for bitrates, 10 to
 * 13 for the fingerprint display, and 100 upward for engine settings.
 */
package com.obteria.media;

/**
 * The player properties: values under 100 are kept by the core, fingerprint ones by the
 * FingerPrintManager, and values of 100 and above by the player engine (under their names).
 */
public enum ActiveCloakPropertyType {
    MAXIMUM_BITRATE(1),
    MINIMUM_BITRATE(2),
    START_BITRATE(3),
    FINGER_PRINT_DISPLAY_INTERVAL(10),
    FINGER_PRINT_DISPLAY_DURATION(11),
    FINGER_PRINT_DISPLAY_RECTANGLE(12),
    FINGER_PRINT_DISPLAY_VISIBLE(13),
    SEGMENT_SEQUENCE_ALIGNMENT(100),
    SEGMENT_FORMAT_VERIFICATION(101),
    ENABLE_IFRAME_FEATURE(102),
    BITRATE_ADJUSTING_LEVEL(103);

    /**
     * Read through getValue; unlike the event types, this enum has no reverse lookup from value to
     * constant.
     */
    private final int value;

    ActiveCloakPropertyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
