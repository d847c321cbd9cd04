/*
 * Receives progress and state callbacks for an S3 upload of a spam report file. Each callback
 * writes to the Android log and to CustomLoggerUtility, and an error also posts a failure
 * notification. On COMPLETED the listener posts a success notification and deletes the uploaded
 * local file and its transfer record. It then sends a report-spam event to both analytics paths.
 * The TransferUtility is obtained from S3BucketUtil in the constructor and is used alongside fresh
 * S3BucketUtil lookups in onStateChanged.
 */
package com.belmevel.spamresponse.listener;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.util.AnalyticsUtility;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.FileHelper;
import com.belmevel.spamresponse.util.S3BucketUtil;

public class UploadListener implements TransferListener {

    private String fileName;
    private String mbrTAG = "S3BucketFileSendService";
    private Context mbrContext;
    private TransferUtility transferUtility;
    public UploadListener(Context context, String fileName) {
        this.mbrContext = context;
        this.fileName = fileName;
        initData();
        CustomLoggerUtility.log(mbrContext, "In S3 Bucket Upload Listener", "Upload called");
    }

    private void initData() {

        transferUtility = S3BucketUtil.getTransferUtility(mbrContext);
    }

    @Override
    public void onError(int id, Exception e) {
        Log.e(mbrTAG, "Error during upload: " + id, e);
        CustomLoggerUtility.log(mbrContext, "In S3 Bucket Upload Listener","Error in uploading file "+" Id - " + id + " Error as - " + e.getLocalizedMessage());
        CommonUtilities.getInstance(mbrContext).sendNotification(mbrContext.getString(R.string.error_aws_file_upload),0);
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        Log.d(mbrTAG, String.format("onProgressChanged: %d, total: %d, current: %d", id, total, current));
        CustomLoggerUtility.log(mbrContext, "In S3 Bucket Upload Listener", String.format("onProgressChanged: %d, total: %d, current: %d", id, total, current));

    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        Log.d(mbrTAG, "onStateChanged: " + id + ", " + newState);
        CustomLoggerUtility.log(mbrContext, "In S3 Bucket Upload Listener","onStateChanged - " + id + ", " + newState + "\n");
        // Only COMPLETED leads to the notification, cleanup and analytics event; every other state
        // is just logged above.
        if (newState.equals(TransferState.COMPLETED)) {

            try {
                CustomLoggerUtility.log(mbrContext, "In S3 Bucket Upload Listener", "Successfully Uploaded File - " + fileName + " \n");
                CommonUtilities.getInstance(mbrContext).sendNotification(mbrContext.getString(R.string.msg_report_spam_successful),1);

                // If the transfer record still exists, its stored absolute path names the file to
                // delete, and the record is removed afterwards. If it does not exist, the fileName
                // given at construction is used as the path instead. If fileName is also null,
                // nothing is deleted.
                if (S3BucketUtil.getTransferUtility(mbrContext).getTransferById(id) != null) {

                    // file path to delete from SMS_SPAM_SEND_DIR
                    String filePath = transferUtility.getTransferById(id).getAbsoluteFilePath();

                    FileHelper.deleteFile(mbrContext, filePath);

                    // Clear transfer record
                    S3BucketUtil.getTransferUtility(mbrContext).deleteTransferRecord(id);
                }else if(fileName != null){
                    FileHelper.deleteFile(mbrContext, fileName);
                }
            } catch (Exception e){}
            sendEvent_ReportSpam();
        }
    }

    /**
     * Sends the same event name and menu label to Google Analytics and to reportEvent, with the
     * third argument empty in both calls.
     */
    private void sendEvent_ReportSpam() {
        AnalyticsUtility analyticsUtility = AnalyticsUtility.getAnalyticsInstance(mbrContext);
        analyticsUtility.trackEvent_GoogleAnalytics(mbrContext.getString(R.string.event_report_spam), mbrContext.getString(R.string.menu_item_report_spam), "");
        analyticsUtility.reportEvent(mbrContext.getString(R.string.event_report_spam), mbrContext.getString(R.string.menu_item_report_spam), "");
    }


}
