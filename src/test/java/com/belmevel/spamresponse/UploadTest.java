/*
 * Robolectric tests that follow a spam report from its trigger to an object file in the bucket
 * directory, then check the local send directory, the posted notifications and the app log. Each
 * test starts with an empty bucket, so uploaded() can expect exactly one object. Pending reports
 * are encrypted files in SMS_SPAM_SEND_DIR. A successful upload leaves a Decr object whose text
 * matches the plain report and empties that directory. A failed upload leaves the files in place
 * and posts an error notification.
 */
package com.belmevel.spamresponse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.service.MyFCMJobService;
import com.belmevel.spamresponse.service.S3BucketFileSendBackgroundService;
import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.util.AESHelper;
import com.belmevel.spamresponse.util.Constants;
import com.belmevel.spamresponse.util.FileHelper;
import com.belmevel.spamresponse.util.FireBaseJobDispatcherHelper;

import localaws.LocalAwsServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

/** Reports reach S3 (the local stand-in): from the report screen, on network back, from the background job. */
public class UploadTest extends AppTest {

    /**
     * Fields are separated by "|||" and the record ends with "~~~" and a newline. Tests compare
     * the decrypted upload against this exact string.
     */
    private static final String LINE = "OpX|||2020-01-01 01:30:00 PM|||+15550100|||Win a prize|||utc|||uuid~~~\n";

    private File bucket;

    @Before
    public void emptyBucket() throws IOException {
        bucket = S3.object("").toFile();
        // mkdirs ensures the directory exists, so listFiles returns an array rather than null on
        // the first run.
        bucket.mkdirs();
        // Leftover objects from earlier tests are deleted so that each test sees only its own
        // upload.
        for (File object : bucket.listFiles()) {
            Files.delete(object.toPath());
        }
    }

    private File sendDir() {
        return FileHelper.getAppDirectory(app, "SMS_SPAM_SEND_DIR");
    }

    /** An encrypted report left in SMS_SPAM_SEND_DIR, as an offline report leaves it. */
    private void pendingReport() throws Exception {
        File file = FileHelper.createFileInAppDirectory(app, "SMS_SPAM_SEND_DIR", "SpamSMSFile_Encr_1_test.txt");
        // Because the report is stored encrypted, the upload path has to decrypt it before the
        // object can equal LINE.
        FileHelper.writeDataToFile(file.toString(), AESHelper.encryptSpamReportFormat(app, LINE));
    }

    /** Waits for the one uploaded object and returns its text. */
    private String uploaded() throws IOException {
        // The upload completes after the triggering call returns, so the object count is awaited
        // rather than checked once.
        waitFor(() -> bucket.listFiles().length == 1);
        File object = bucket.listFiles()[0];
        // The object carries the Decr prefix, while the local pending file carries Encr.
        assertTrue(object.getName().startsWith("SpamSMSFile_Decr_"));
        return new String(Files.readAllBytes(object.toPath()));
    }

    private String notification(int id) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // This returns null when no notification with that id has been posted, which lets callers
        // poll for one.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Sets the network and sends the change broadcast, as many times in quick succession as asked. */
    private void network(boolean connected, int broadcasts) {
        // A null active network reads as offline; the connected Wi-Fi info reads as online.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED) : null);
        // Several broadcasts in a row let a test check that one reconnection does not upload a
        // report twice.
        for (int i = 0; i < broadcasts; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView reportScreen() {
        // Permissions are granted and two inbox messages inserted before the activity is built, so
        // the list can load them when it starts.
        grantSmsAndContacts();
        inboxSms("1", "+15550100", "Win a prize", "0");
        inboxSms("2", "+15550101", "Cheap loans", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_report_history);
        // The list fills after setup returns, so the test waits for both rows.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    /** Online, a swiped SMS is uploaded as the Decr file, both local files go, success is notified. */
    @Test
    public void swipedReportIsUploaded() throws IOException {
        RecyclerView list = reportScreen();
        swipeRight(list, 0);
        // Five seconds of main-looper time lets the work posted by the swipe run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        String report = uploaded();
        // The report is passed as the failure message, so a mismatch shows what was actually
        // uploaded.
        assertTrue(report, report.contains("|||+15550100|||Win a prize|||"));
        waitFor(() -> sendDir().listFiles().length == 0);
        // Ids used in these tests: 1 carries the success text, 2 the no-internet text and 0 the
        // upload error.
        assertEquals(app.getString(R.string.msg_report_spam_successful), notification(1));
    }

    /** Online, the selected messages go up in one file, a line each. */
    @Test
    public void selectedReportsAreUploadedInOneFile() throws IOException {
        RecyclerView list = reportScreen();
        // A long click starts the selection, the click on row 1 adds it, and the red button
        // reports both rows together.
        list.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        list.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        list.getRootView().findViewById(R.id.btn_red_report_spam).performClick();

        String[] lines = uploaded().split("\n");
        assertEquals(2, lines.length);
        // The expected order puts row 1's message on the first line and row 0's on the second.
        assertTrue(lines[0].contains("|||+15550101|||Cheap loans|||"));
        assertTrue(lines[1].contains("|||+15550100|||Win a prize|||"));
        waitFor(() -> sendDir().listFiles().length == 0);
    }

    /** Without network the user is told; when it comes back the pending report goes up, once for two broadcasts. */
    @Test
    public void networkBackSendsPendingReports() throws Exception {
        pendingReport();

        network(false, 1);
        assertEquals(app.getString(R.string.msg_no_internet_small_msg), notification(2));
        // While offline, the encrypted report stays queued in the send directory.
        assertEquals(1, sendDir().listFiles().length);

        network(true, 2);
        // The exact match with LINE shows that encryption and decryption round-trip the report
        // unchanged.
        assertEquals(LINE, uploaded());
        waitFor(() -> sendDir().listFiles().length == 0);
        String log = Files.readString(new File(app.getFilesDir(), "LOG_DIR/" + Constants.LOG_FILE + ".txt").toPath());
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, one match at the very end of the log gives 2 pieces,
        // which counts as 1.
        assertEquals(1, log.split("Write decrypted data to file - SpamSMSFile_Decr_1_test.txt", -1).length - 1);
    }

    /** An upload to a bucket S3 does not know fails: the files stay and the error is notified. */
    @Test
    public void uploadToUnknownBucketKeepsTheFiles() throws Exception {
        pendingReport();
        // The bucket is restored in finally, so a failed wait cannot leave later tests pointed at
        // the wrong bucket.
        S3.setBucket("another-bucket");
        try {
            network(true, 1);
            waitFor(() -> notification(0) != null);
        } finally {
            S3.setBucket(LocalAwsServer.DEFAULT_BUCKET);
        }
        assertEquals(app.getString(R.string.error_aws_file_upload), notification(0));
        // Two files remain: the encrypted report and a second file the failed attempt left behind.
        assertEquals(2, sendDir().listFiles().length);
    }

    /** The alarm and the scheduled job start the upload service, which sends the pending report; the JobScheduler job is periodic. */
    @Test
    public void alarmAndJobStartTheUploadService() throws Exception {
        pendingReport();
        // Each call idles the looper and consumes one started-service intent, asserting that it
        // targets the upload service.
        Supplier<Intent> startedService = () -> {
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
            assertEquals(S3BucketFileSendBackgroundService.class.getName(), intent.getComponent().getClassName());
            return intent;
        };

        // Firing the next scheduled alarm's PendingIntent directly stands in for the alarm going
        // off.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        startedService.get();
        // Starting the job service produces the second intent, which is then used to build and run
        // the upload service.
        Robolectric.buildService(MyFCMJobService.class).create().startCommand(0, 1);
        Robolectric.buildService(S3BucketFileSendBackgroundService.class, startedService.get()).create().startCommand(0, 1);

        assertEquals(LINE, uploaded());

        FireBaseJobDispatcherHelper.getInstance(app).scheduleJobScheduler();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(MyFCMJobService.class.getName(), job.getService().getClassName());
        // 900000 ms is 15 minutes, the shortest period JobScheduler allows for a periodic job.
        assertEquals(900000L, job.getIntervalMillis());
    }
}
