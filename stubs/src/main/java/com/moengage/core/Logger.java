// Stand-in for the MoEngage SDK's com.moengage.core.Logger.
package com.moengage.core;

import android.util.Log;

public class Logger {

    public static void e(String message, Throwable throwable) {
        Log.e("MoEngage", message, throwable);
    }

    public static void f(String message, Throwable throwable) {
        Log.e("MoEngage", message, throwable);
    }
}
