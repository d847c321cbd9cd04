package com.belmevel.spamresponse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.ui.activities.SplashActivity;

import localaws.LocalAwsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, with Robolectric as its host: SplashActivity first, then each
 * activity it starts in turn. Acts as the user where a screen waits for one: presses Accept on the
 * agreements and allows the permissions asked for. The phone's inbox holds one message. Prints every
 * screen's activity, title and visible texts. With -DlocalS3=true it also starts the local S3
 * stand-in, points the app at it, reports the message (long press, Report) and prints the object
 * that arrives. Run with `mvn -B -ntp test -Dtest=StartApp` (see README); the normal test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Loops until a screen starts no further activity. It also stops when the next intent names no
     * component, because there is no class to build from it.
     */
    @Test
    public void start() throws Exception {
        LocalAwsServer s3 = null;
        if (Boolean.getBoolean("localS3")) {
            s3 = new LocalAwsServer(0, Files.createTempDirectory("s3"), LocalAwsServer.DEFAULT_BUCKET);
            s3.pointSdkHere();
            System.out.println("Local S3 stand-in on 127.0.0.1:" + s3.port() + ", objects in " + s3.object(""));
        }
        // The row has to be in the list before the provider is set up, so the first inbox read
        // already sees it.
        AppTest.HostProvider.SMS.add(new Object[]{"1", "+15550100", "You won a prize! Reply YES to claim",
                "0", System.currentTimeMillis()});
        // Registers the same provider class under the authority "sms", so the app's SMS queries
        // reach it. The next line does the same for contacts.
        Robolectric.setupContentProvider(AppTest.HostProvider.class, "sms");
        Robolectric.setupContentProvider(AppTest.HostProvider.class, ContactsContract.AUTHORITY);

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (activity != null) {
            // Lets the splash screen's one-second delay pass.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            settle();
            // Only the screen's latest request is answered. An earlier request from the same
            // screen stays unanswered.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("  -> allow " + Arrays.toString(asked.requestedPermissions));
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // Every permission asked for is granted, so the result array has one entry per
                // requested permission.
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // The callback is called here as the system would call it once the user allows.
                // Without this call the screen would go on waiting for the answer.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                settle();
            }
            print(activity);

            Button accept = activity.findViewById(R.id.btn_accept);
            if (accept != null) {
                System.out.println("  -> press " + accept.getText());
                accept.performClick();
            }
            RecyclerView messages = activity.findViewById(R.id.recycler_view_report_history);
            // Reports only when S3 is on and the list already has at least one row laid out.
            if (s3 != null && messages != null && messages.getChildCount() > 0) {
                report(activity, messages, s3.object("").toFile());
            }
            // Takes the intent of an activity this screen started. The next screen is built from
            // that same intent, so it gets the same extras.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = (next == null || next.getComponent() == null) ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Waits at most 300 rounds of settle, about 30 s, for the first object to show up in the
     * bucket folder.
     */
    private static void report(Activity activity, RecyclerView messages, File bucket) throws Exception {
        System.out.println("  -> long press the first message, press Report");
        messages.getChildAt(0).performLongClick();
        settle();
        activity.findViewById(R.id.btn_red_report_spam).performClick();
        // 300 rounds of at least 100 ms each gives the 30 s in the message below. list() gives
        // null while the folder does not exist.
        for (int i = 0; i < 300 && (bucket.list() == null || bucket.list().length == 0); i++) {
            settle();
        }
        settle();
        File[] objects = bucket.listFiles();
        // Only the first object is printed, even when more than one arrived.
        System.out.println(objects == null || objects.length == 0 ? "  no object arrived in 30 s"
                : "  object arrived: " + objects[0] + "\n  " + new String(Files.readAllBytes(objects[0].toPath())).trim());
    }

    /** Gives background work a moment and runs what it posted to the main thread. */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " | title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped. Line breaks become spaces, so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
