/*
 * Shows a plain message dialog; the OK button has no listener, so clicking it only dismisses the
 * dialog.
 */
package com.obteria.activecloakmediasample.internal.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs of the sample's screens.
 */
public class UIUtils {

    /** Shows a message with an OK button. */
    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
