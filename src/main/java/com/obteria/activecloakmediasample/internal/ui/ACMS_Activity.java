/*
 * Gives every screen a one-argument writeToLog that passes the activity itself as the context for
 * the shared log.
 */
package com.obteria.activecloakmediasample.internal.ui;

import android.app.Activity;

import com.obteria.activecloakmediasample.internal.log.ACMS_LogService;

/**
 * Base of the sample's screens: they log through the sample's log.
 */
public abstract class ACMS_Activity extends Activity {

    public void writeToLog(String message) {
        ACMS_LogService.writeToLog(this, message);
    }
}
