package com.belmevel.spamresponse.util;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to Logcat and, with a context, also to the app's log file (the one Contact us attaches).
 */
public class CustomLoggerUtility {

    /**
     * Writes "date time tag - msg" as one entry; FileHelper.writeLog swallows any failure.
     */
    public static void log(Context context, String tag, String msg) {
        // A new SimpleDateFormat per call, since the class is not thread-safe and log may run on
        // several threads at once; Locale.US keeps the digits ASCII.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + " " + tag + " - " + msg;
        Log.d(tag, line);
        // Logcat already has the line, so a failed file write loses only the file copy.
        FileHelper.getInstance().writeLog(context, line);
    }

    /**
     * Logcat only.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
