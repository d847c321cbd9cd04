/*
 * Records the stack trace of any uncaught exception through CustomLoggerUtility and then ends the
 * process. Constructing an instance is what installs it as the default handler for all threads.
 */
package com.belmevel.spamresponse.util;

import android.content.Context;
import android.util.Log;


public class SRAUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = SRAUncaughtExceptionHandler.class.getSimpleName();
    private final Thread.UncaughtExceptionHandler rootHandler;
    private final Context context;


    public SRAUncaughtExceptionHandler(Context ctx) {
        context = ctx;
        // Keeps the previous default handler and installs this one at once, so each new instance
        // replaces the last as the default.
        rootHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        try {

            CustomLoggerUtility.log(context, TAG, Log.getStackTraceString(e));

        } catch (Exception ex) {
            Log.e(TAG, "Exception Logger failed!", ex);
        } finally {
            // Exits the process after logging, also when logging fails, so the platform crash
            // dialog and later handlers never run.
            System.exit(1);
        }

    }
}
