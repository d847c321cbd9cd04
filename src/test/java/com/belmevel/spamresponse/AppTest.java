package com.belmevel.spamresponse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.db.SRADatabase;

import localaws.LocalAwsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the host's part only. Serves the SMS inbox and the contacts through a content
 * provider, grants permissions, and lets the main looper and background threads run. The app keeps
 * process-wide singletons that hold the first context they were given; Robolectric makes a new
 * application for each test, so they are cleared before each one, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The local S3 and Cognito stand-in; the AWS SDK reads its regions once, so one serves all tests. */
    protected static final LocalAwsServer S3;

    static {
        try {
            S3 = new LocalAwsServer(0, Files.createTempDirectory("s3"), LocalAwsServer.DEFAULT_BUCKET);
            S3.pointSdkHere();
        } catch (Exception e) {
            // A failure here fails every subclass at class loading, rather than leaving S3 null.
            throw new ExceptionInInitializerError(e);
        }
    }

    protected Application app;

    @Before
    public void newProcess() throws Exception {
        // Cleared first, so this test's first database access builds a new one.
        SRADatabase.destroyInstance();
        // Pairs of class (under com.belmevel.spamresponse) and static field. A renamed field makes
        // getDeclaredField throw and fails every test, and a final field makes set throw, so keep
        // this list in step with the app.
        String[][] singletons = {{"util.CommonUtilities", "mbrInstance"}, {"util.SMSUtility", "smsUtility"},
                {"util.SMSUtility", "mContext"}, {"util.AnalyticsUtility", "mbrInstance"},
                {"util.FireBaseJobDispatcherHelper", "mContext"}, {"util.FireBaseJobDispatcherHelper", "mDispatcher"},
                {"util.S3BucketUtil", "sS3Client"}, {"util.S3BucketUtil", "sTransferUtility"},
                {"ui.activities.MainActivity", "mMainActivity"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName("com.belmevel.spamresponse." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The null receiver works only because the fields are static.
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // The lists are static and live for the whole run, so they are emptied here; tests add
        // their rows after this.
        HostProvider.SMS.clear();
        HostProvider.CONTACTS.clear();
        // One provider class serves both authorities; query tells them apart by authority.
        Robolectric.setupContentProvider(HostProvider.class, "sms");
        Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
    }

    protected void grantSmsAndContacts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
    }

    /** Adds a message to the inbox; read is "0" for unread. */
    protected static void inboxSms(String id, String address, String body, String read) {
        // Columns in the order query declares for "sms". The fixed date, 1577885400000 ms, is
        // 2020-01-01 13:30:00 UTC, which ReportSpamTest expects as "01:30:00 PM".
        HostProvider.SMS.add(new Object[]{id, address, body, read, 1577885400000L});
    }

    protected static void contact(String id, String name, String number) {
        HostProvider.CONTACTS.add(new Object[]{id, name, number});
    }

    /** Runs the main looper, giving background threads time, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for at most 10 s, idling the looper before each check; the 20 ms sleep gives
        // background threads time to post their results.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the time runs out.
        fail("condition not met in 10 s");
    }

    /** Drags the row to the right across the screen, as a finger would. */
    protected static void swipeRight(RecyclerView list, int position) {
        // Child index, not adapter position; the two match only while the list is scrolled to the
        // top.
        View row = list.getChildAt(position);
        // The vertical middle of the row, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 10, ten moves of 60 px each 10 ms apart, up at x 610 after 110 ms: a 600 px
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 610, y, 0));
    }

    /** The system's SMS inbox and phone contacts, as rows the test sets. */
    public static class HostProvider extends ContentProvider {
        static final List<Object[]> SMS = new ArrayList<>();
        static final List<Object[]> CONTACTS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Authority "sms" gets the inbox; any other, such as contacts, gets the contacts.
            boolean sms = "sms".equals(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor(sms ? new String[]{"_id", "address", "body", "read", "date"}
                    : new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            // Projection, selection, arguments and order are ignored: every row comes back, in the
            // order the test added it.
            for (Object[] row : sms ? SMS : CONTACTS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: writes change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
