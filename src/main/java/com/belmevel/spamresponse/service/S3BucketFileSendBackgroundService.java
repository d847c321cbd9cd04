package com.belmevel.spamresponse.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.FileHelper;
import com.belmevel.spamresponse.util.NetworkUtil;

import java.io.File;

/**
 * Sends the reports waiting in SMS_SPAM_SEND_DIR to the S3 bucket, then stops itself.
 */
public class S3BucketFileSendBackgroundService extends Service {

    /**
     * Every start makes its own thread, so overlapping starts run at the same time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Decrypting and uploading block, so they run on their own thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Service service = S3BucketFileSendBackgroundService.this;
                // Without a network nothing is sent, and the files stay for a later run.
                if (NetworkUtil.isNetworkAvailable(service)) {
                    File[] files = FileHelper.getAppDirectory(service, "SMS_SPAM_SEND_DIR").listFiles();
                    CommonUtilities.getInstance(service).decryptAndSendFilesToS3Bucket(service, files);
                }
                // Stops only when no later start is waiting for its own run.
                stopSelf(startId);
            }
        }).start();

        // Not restarted when the process is killed. The next alarm or job starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
