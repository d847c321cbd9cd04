/*
 * Reacts to connectivity broadcasts by sending pending report files in SMS_SPAM_SEND_DIR to the S3
 * bucket once a network is active. The static firstConnect flag is shared by every instance and
 * acts as a gate. It is set false while a background thread decrypts and sends the listed files,
 * and set back to true when that thread ends or fails to start, so a broadcast arriving in between
 * skips the send. With no active network, the receiver logs the condition and, if NetworkUtil also
 * finds no network, posts a no-internet notification.
 */
package com.belmevel.spamresponse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.FileHelper;
import com.belmevel.spamresponse.util.NetworkUtil;

import java.io.File;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * True means no send is running; it is static so the gate is shared across every instance of
     * this receiver.
     */
    private static boolean firstConnect = true;
    private Context mbrContext;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Locks only this receiver instance, so it serialises calls on the same object; across
        // instances, the static flag does the gating.
        synchronized (this) {

            mbrContext = context;

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            File appDirectory = FileHelper.getAppDirectory(context, "SMS_SPAM_SEND_DIR");

            // A missing directory gives null, and listFiles itself can also return null on
            // failure; both cases lead away from sending.
            final File[] finalDirFiles = appDirectory.exists() ? appDirectory.listFiles() : null;


            if (networkInfo != null) {

                // Sending needs firstConnect true and at least one listed file; for example, a
                // null listing or a listing of length 0 takes this branch.
                if (!firstConnect || finalDirFiles == null || finalDirFiles.length <= 0) {

                    firstConnect = true;

                } else {

                    try {

                        // Set to false until the send thread has finished, so an overlapping
                        // broadcast skips this branch.
                        firstConnect = false;

                        CommonUtilities.getInstance(mbrContext).listFilesForFolder("In Network Change Receiver - List of files in folder SMS_SPAM_SEND_DIR - ", appDirectory);
                        CustomLoggerUtility.log(mbrContext, "In Network Change Receiver", "Internet Available");

                        CustomLoggerUtility.log(mbrContext, "In Network Change Receiver", appDirectory.getAbsolutePath() + " - Contains file to send over S3 bucket " + " And File size - " + finalDirFiles);

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The array captured at broadcast time is passed, so files
                                    // added to the directory after the listing wait for a later
                                    // broadcast.
                                    CommonUtilities.getInstance(mbrContext).decryptAndSendFilesToS3Bucket(mbrContext, finalDirFiles);
                                } finally {
                                    // Reset once the files are handed to the uploads, not as soon
                                    // as the thread is started.
                                    firstConnect = true;
                                }
                            }

                        }).start();

                    } catch (Exception e) {

                        e.printStackTrace();
                        firstConnect = true;

                    }

                }

            } else {

                // networkInfo was null, but NetworkUtil is asked again, and the user is notified
                // only when it also reports no network. Otherwise the log records either an empty
                // directory or, when the listing is null, no internet.
                if (!NetworkUtil.isNetworkAvailable(mbrContext)) {

                    CustomLoggerUtility.log(mbrContext, "In Network Change Receiver", "Internet Not Available \n");
                    CommonUtilities.getInstance(mbrContext).sendNotification(mbrContext.getString(R.string.msg_no_internet_small_msg), 2);

                } else if (finalDirFiles != null && finalDirFiles.length <= 0) {

                    CustomLoggerUtility.log(mbrContext, "In Network Change Receiver", " There are no files in SMS_SPAM_SEND_DIR directory to send over S3 bucket\n");

                } else {

                    CustomLoggerUtility.log(mbrContext, "In Network Change Receiver", "Internet Not Available");

                }

            }

        }

    }


}
