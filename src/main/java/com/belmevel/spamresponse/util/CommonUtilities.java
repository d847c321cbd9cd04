package com.belmevel.spamresponse.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.listener.UploadListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Process-wide helpers for the device, dates, notifications and the report upload. Holds the
 * application context, so any context may be passed to getInstance.
 */
public class CommonUtilities {

    private static final String TAG = CommonUtilities.class.getSimpleName();

    /**
     * Guarded by the synchronized getInstance.
     */
    private static CommonUtilities mbrInstance;
    private final Context mbrContext;

    private CommonUtilities(Context context) {
        mbrContext = context.getApplicationContext();
    }

    public static synchronized CommonUtilities getInstance(Context context) {
        if (mbrInstance == null) {
            mbrInstance = new CommonUtilities(context);
        }
        return mbrInstance;
    }

    /**
     * Stores the name of the current network operator; it is the first field of each report line.
     */
    public void setNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) mbrContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The stored name may be empty, for example when the phone has no registered network.
        SharedPreferenceHelper.setSharedPreferenceString(mbrContext, "NETWORK_OPERATOR_NAME",
                telephonyManager.getNetworkOperatorName());
    }

    /**
     * Empty until setNetworkOperatorName has run.
     */
    public String getNetworkOperatorName() {
        return SharedPreferenceHelper.getSharedPreferenceString(mbrContext, "NETWORK_OPERATOR_NAME", "");
    }

    /**
     * True when a SIM is present and ready.
     */
    public boolean isCarrierAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) mbrContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Any other state, such as no SIM or a PIN-locked SIM, gives false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @SuppressWarnings("deprecation")
    public Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Stores a new random UUID as KEY_UUID, replacing any stored one.
     */
    public void generateUUID() {
        SharedPreferenceHelper.setSharedPreferenceString(mbrContext, "KEY_UUID", UUID.randomUUID().toString());
    }

    /**
     * Now in UTC, in the same form as the SMS times in a report, for example
     * "2020-01-01 01:30:00 PM".
     */
    public String getUTCCurrentDateTime() {
        // A new format on each call, since SimpleDateFormat is not thread-safe. "hh" with "a" is
        // 12-hour time, so 13:30 becomes "01:30 PM". The AM/PM text follows the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Now in the device time zone, in the same form as getUTCCurrentDateTime.
     */
    public String getCurrentDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        return format.format(new Date());
    }

    /**
     * "_" + manufacturer + "_" + model with every character other than a letter or digit turned
     * into "_", for example "_Google_Pixel_7" for Google / "Pixel 7".
     */
    public String getFileManufactureModelToken() {
        // Only ASCII letters and digits are kept, so an accented letter also becomes "_".
        return ("_" + Build.MANUFACTURER + "_" + Build.MODEL).replaceAll("[^A-Za-z0-9]", "_");
    }

    /**
     * Uploads the file to the S3 bucket under its own name; UploadListener deletes it and its
     * encrypted twin when the upload completes. Blocks while the AWS client starts, so it must not
     * run on the main thread.
     */
    public void beginUpload(File file) {
        // The file name is the object key, so a later upload with the same name overwrites the
        // earlier object.
        TransferObserver observer = S3BucketUtil.getTransferUtility(mbrContext).upload(file.getName(), file);
        // The absolute path lets the listener find the file again when the transfer ends.
        observer.setTransferListener(new UploadListener(mbrContext, file.getAbsolutePath()));
    }

    /**
     * Shown only while the notification setting is on (the default). Notifications with the same
     * id replace each other.
     */
    public void sendNotification(String msg, int id) {
        // A missing setting counts as on.
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(mbrContext, "APP_NOTIFICATION_SETTING", true)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mbrContext,
                    mbrContext.getString(R.string.default_notification_channel_id))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(mbrContext.getString(R.string.app_name))
                    .setContentText(msg)
                    .setAutoCancel(true);
            NotificationManagerCompat.from(mbrContext).notify(id, builder.build());
        }
    }

    /**
     * Plays the default notification sound, only while the sound setting is on (the default).
     */
    public void playSound() {
        if (SharedPreferenceHelper.getSharedPreferenceBoolean(mbrContext, "APP_SOUND_SETTING", true)) {
            Ringtone ringtone = RingtoneManager.getRingtone(mbrContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // getRingtone gives null when the sound cannot be opened.
            if (ringtone != null)
                ringtone.play();
        }
    }

    public boolean isEmailValid(String email) {
        // A null email throws instead of returning false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Logs the name of each file directly in the folder, each after the given prefix.
     */
    public void listFilesForFolder(String prefix, File folder) {
        // Lists only the folder's own entries, not subfolders, in whatever order listFiles returns
        // them.
        for (File file : folder.listFiles()) {
            CustomLoggerUtility.log(mbrContext, TAG, prefix + file.getName());
        }
    }

    /**
     * For each encrypted report ("SpamSMSFile_Encr_") among the files: decrypts it into its
     * "SpamSMSFile_Decr_" twin in SMS_SPAM_SEND_DIR and uploads the twin when it is not empty, as
     * ReportSpamFragment.spamSMSReport does when online. A file that fails is logged and the others
     * still go. Must not run on the main thread.
     */
    public void decryptAndSendFilesToS3Bucket(Context context, File[] files) {
        // files must not be null.
        for (File file : files) {
            String encryptedFileName = file.getName();
            // Everything else in the folder is skipped, including decrypted twins left by earlier
            // runs.
            if (!encryptedFileName.startsWith("SpamSMSFile_Encr_"))
                continue;

            try {
                String encryptedText = FileHelper.readDataFromFile(context, "SMS_SPAM_SEND_DIR", encryptedFileName);
                String decryptedString = AESHelper.decryptSpamReportFormat(context, encryptedText);

                // For example "SpamSMSFile_Encr_1.txt" becomes "SpamSMSFile_Decr_1.txt".
                String decryptedFileName = encryptedFileName.replace("SpamSMSFile_Encr_", "SpamSMSFile_Decr_");
                File fileDirectory = FileHelper.createFileInAppDirectory(context, "SMS_SPAM_SEND_DIR", decryptedFileName);
                FileHelper.writeDataToFile(fileDirectory.toString(), decryptedString);
                CustomLoggerUtility.log(context, TAG, "Write decrypted data to file - " + decryptedFileName + "\n");

                // An empty decrypted text leaves an empty twin that is not uploaded.
                if (fileDirectory.length() > 0)
                    beginUpload(fileDirectory);
            } catch (Exception e) {
                // Catching Exception also covers bad Base64, which throws IllegalArgumentException
                // rather than GeneralSecurityException.
                CustomLoggerUtility.log(context, TAG, "Could not send " + encryptedFileName + " - " + e.getLocalizedMessage());
            }
        }
    }
}
