/*
 * Sends each message to the Android log at info level and appends it, time-stamped, as one line to
 * a file in the app's private files directory.
 */
package com.obteria.activecloakmediasample.internal.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sample's log: each line goes to the system log and, time-stamped, to acms_log.txt in the
 * app's files directory.
 */
public class ACMS_LogService {

    private static final String TAG = "ACMS";
    public static final String LOG_FILE = "acms_log.txt";

    public static synchronized void writeToLog(Context context, String message) {
        Log.i(TAG, message);
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            // The true flag opens the file in append mode, so it grows across calls and runs; an
            // IOException on open or write is only logged as a warning and never reaches the
            // caller.
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true);
            try {
                writer.write(stamp + " " + message + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write the log file: " + e.getMessage());
        }
    }
}
