/*
 * Broadcast receiver that narrows package intents to those whose data names this app's own
 * package, then logs the match and calls resetAppData.
 */
package com.belmevel.spamresponse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevel.spamresponse.util.CustomLoggerUtility;

public class AppUpdateReceiver extends BroadcastReceiver {

    private Context mbrContext = null;
    private String  mbrTag     = AppUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        mbrContext = context;

        // This is intent data. The data string is the package. Ex : package:com.belmevel.spamresponse
        if (intent.getData().toString().equals("package:"+context.getApplicationContext().getPackageName())) {
            // Reached only for this app's own package URI; events about other packages fall
            // through with no effect.
            CustomLoggerUtility.log(mbrTag, "package:"+context.getApplicationContext().getPackageName());
            resetAppData();
        }
    }

    private void resetAppData() {
    }
}
