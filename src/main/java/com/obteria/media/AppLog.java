/*
 * Thin static wrappers over android.util.Log at the info, debug, error and warn levels, passing
 * tag and message through without filtering.
 */
package com.obteria.media;

import android.util.Log;

/**
 * The SDK's log.
 */
class AppLog {

    static void log(String tag, String message) {
        Log.i(tag, message);
    }

    static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    static void error(String tag, String message) {
        Log.e(tag, message);
    }

    static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
