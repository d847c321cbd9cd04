/*
 * Listens to an S3 upload of a log file: errors and progress only go to the Android log, and on
 * completion a toast is shown and the transfer's record is deleted. The TransferUtility used to
 * look up and clear records is taken from S3BucketUtil once, in the constructor.
 */
package com.belmevel.spamresponse.listener;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.belmevel.spamresponse.util.S3BucketUtil;

/**
 * This is used to upload log file to s3 bucket
 */
public class LogUploadListener implements TransferListener {

    private static final String TAG = "S3BucketFileSendService";
    private Context mbrContext;
    private TransferUtility transferUtility;

    public LogUploadListener(Context context) {

        this.mbrContext = context;
        initData();
    }

    /**
     * Set once from the constructor; onStateChanged depends on it to find the finished transfer by
     * id and delete its record.
     */
    private void initData() {
        transferUtility = S3BucketUtil.getTransferUtility(mbrContext);
    }

    @Override
    public void onError(int id, Exception e) {
        Log.e(TAG, "Error during upload: " + id, e);
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d", id, total, current));
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        Log.d(TAG, "onStateChanged: " + id + ", " + newState);
        // Only COMPLETED leads to the toast and record cleanup; every other state is just logged
        // above.
        if (newState.equals(TransferState.COMPLETED)) {

            TransferObserver observer = transferUtility.getTransferById(id);
            observer.getAbsoluteFilePath();

            Toast.makeText(mbrContext, "Log file sent on S3 Bucket", Toast.LENGTH_LONG).show();

            // Clear transfer record
            transferUtility.deleteTransferRecord(id);
        }
    }

}
