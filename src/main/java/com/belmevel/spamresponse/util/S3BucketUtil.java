/*
 * Creates and caches, in static fields, the AWS Mobile client used as credentials provider, an S3
 * client for the region named in the app's AWS configuration, and a TransferUtility built on that
 * client. Each getter builds its object on first use and reuses it afterwards: getTransferUtility
 * calls getS3Client, which calls getCredProvider. The instance methods turn TransferObserver
 * progress into display values and copy content-URI data into private files. Initializing the
 * class also loads the native library.
 */
package com.belmevel.spamresponse.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class S3BucketUtil {

    public static final String TAG = S3BucketUtil.class.getSimpleName();

    private static AmazonS3Client sS3Client;
    private static AWSCredentialsProvider sMobileClient;
    private static TransferUtility sTransferUtility;

    private static AWSCredentialsProvider getCredProvider(Context context) {
        if (sMobileClient == null) {
            // Blocks the calling thread until initialize reports back; both onResult and onError
            // count the latch down, so the wait ends on either outcome and the instance is cached
            // even after an error. If the wait is interrupted the field stays null, null is
            // returned and the next call initializes again.
            final CountDownLatch latch = new CountDownLatch(1);
            AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    latch.countDown();
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: ", e);
                    latch.countDown();
                }
            });
            try {
                latch.await();
                sMobileClient = AWSMobileClient.getInstance();

            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
        return sMobileClient;
    }

    public static AmazonS3Client getS3Client(Context context) {
        if (sS3Client == null) {
            try {
                // Reads the "Region" string of the "S3TransferUtility" section, such as
                // "us-east-1"; a JSONException leaves the field null, so this returns null and the
                // next call tries again.
                JSONObject jsonObject = new AWSConfiguration(context).optJsonObject("S3TransferUtility");
                String region = jsonObject.getString("Region");
                sS3Client = new AmazonS3Client(getCredProvider(context), Region.getRegion(region));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sS3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            TransferNetworkLossHandler.getInstance(context);
            sTransferUtility = TransferUtility
                    .builder()
                    .context(context)
                    .s3Client(getS3Client(context))
                    .awsConfiguration(new AWSConfiguration(context))
                    .build();
        }
        return sTransferUtility;
    }

    static {
        // Runs once when the class is initialized; if the library cannot be loaded,
        // UnsatisfiedLinkError is thrown on the first use of the class, static getters included.
        System.loadLibrary("native-lib");
    }

    /**
     * Divides by 1024 once per unit and stops at the first unit under 512: 300,000 bytes gives
     * "292.97 KB", while 1,048,576 bytes is 1024 KB, not below 512, so it gives "1.00 MB". Values
     * under 1024 bytes still show in KB, 100 bytes as "0.10 KB", and the decimal mark follows the
     * default locale.
     */
    public String getBytesString(long bytes) {
        String[] quantifiers = new String[]{
                "KB", "MB", "GB", "TB"
        };
        double size = bytes;
        for (int i = 0; i < quantifiers.length; i++) {
            size /= 1024;
            if (size < 512) {
                return String.format("%.2f", size) + " " + quantifiers[i];
            }
        }
        // Reached only when the size is still 512 or more after dividing down to TB.
        return "";
    }

    public File copyContentUriToFile(Context context, Uri imageUri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
        // A random UUID name makes each call write a new file; nothing here removes files from
        // this directory.
        File file = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString());
        file.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[2046];
        try {
            while (true) {
                // read returns -1 at end of stream and otherwise the count actually read, which
                // can be less than 2046, so only that many bytes are written.
                int readByte = inputStream.read(buffer);
                if (readByte == -1) {
                    break;
                }
                outputStream.write(buffer, 0, readByte);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
            inputStream.close();
        }
        return file;
    }

    public void fillMap(Map<String, Object> map, TransferObserver observer, boolean isChecked) {
        // Computed in double and truncated toward zero: 1,000 of 3,000 bytes gives 33.33, stored
        // as 33 and shown as "33%".
        int progress = (int) ((double) observer.getBytesTransferred() * 100 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", isChecked);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes", getBytesString(observer.getBytesTransferred()) +
                "/" + getBytesString(observer.getBytesTotal()));
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }
}
