package com.obteria.kplus.constant;

/**
 * Constants shared by the screens.
 */
public class ConstantCommon {

    /** Wrong passcode entries allowed before the passcode is locked. */
    public static final int MAX_PASSCODE_ATTEMPTS = 3;

    /** Kept away from the live end of an archive when seeking in it. */
    public static final long ARCHIVE_MARGIN_MILLIS = 60 * 1000L;
}
