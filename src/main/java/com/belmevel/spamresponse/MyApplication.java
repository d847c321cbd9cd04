package com.belmevel.spamresponse;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.belmevel.spamresponse.receiver.BackgroundAlarmReceiver;
import com.belmevel.spamresponse.receiver.NetworkChangeReceiver;
import com.belmevel.spamresponse.util.SRAUncaughtExceptionHandler;

/**
 * Application object: installs the crash logger, listens for connectivity changes and sets the
 * repeating alarm that starts the background upload.
 */
public class MyApplication extends Application {

    /**
     * Set only in onCreate and never cleared.
     */
    private static MyApplication mbrInstance;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return mbrInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else here, so code started from onCreate can already call
        // getInstance.
        mbrInstance = this;

        // The handler installs itself as the process default when it is built.
        new SRAUncaughtExceptionHandler(this);

        // A manifest entry no longer receives connectivity changes, so the receiver is registered
        // here for the life of the process.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Called on every process start, because alarms do not survive a reboot.
        setBackgroundAlarm();
    }

    /**
     * Inexact, so the system may batch it with other alarms; the first one fires after about
     * 15 minutes. Setting it again with an equal PendingIntent replaces the earlier alarm.
     */
    private void setBackgroundAlarm() {
        Intent intent = new Intent(this, BackgroundAlarmReceiver.class);
        // FLAG_IMMUTABLE exists from API 23. Android 12 and later reject a PendingIntent that has
        // no mutability flag.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, flags);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a due alarm waits until the device is
        // awake anyway.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
