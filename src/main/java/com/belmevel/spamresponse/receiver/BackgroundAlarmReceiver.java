/*
 * On each alarm broadcast, starts S3BucketFileSendBackgroundService unless ActivityManager reports
 * it is already running. Whichever path is taken is logged to both the Android log and
 * CustomLoggerUtility. The static isMyServiceRunning helper performs the check and accepts any
 * service class.
 */
package com.belmevel.spamresponse.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belmevel.spamresponse.service.S3BucketFileSendBackgroundService;
import com.belmevel.spamresponse.util.CustomLoggerUtility;

import java.util.List;

/**
 * receiver used to check and start background service after the alarm received
 */
public class BackgroundAlarmReceiver extends BroadcastReceiver {

    private String mbrLogTag = "BackgroundAlarmReceiver";
    private Context context;


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        Log.i(mbrLogTag,"Alarm Receiver Called");

        if (isMyServiceRunning(context,  S3BucketFileSendBackgroundService.class)) {

            Log.i(mbrLogTag, "BackgroundService is already running no need to start again");

            CustomLoggerUtility.log(context, "Background Service","Background Service is already running no need to start again \n");

        }else{

            CustomLoggerUtility.log(context, "Background Service","Background Service called \n");

            context.startService(new Intent(context, S3BucketFileSendBackgroundService.class));
        }

    }

    /**
     * Scans every running service ActivityManager returns (the Integer.MAX_VALUE cap imposes no
     * practical limit) and matches on the fully qualified class name. An entry with pid 0 has no
     * live process, so it is treated as not running and does not block a restart. A null list
     * gives false.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE) ;
        if (runningService != null) {
            for (int i = 0; i < runningService.size(); i++) {
                if (serviceClass.getName().equals(runningService.get(i).service.getClassName()) && runningService.get(i).pid != 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
