package com.belmevel.spamresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belmevel.spamresponse.ui.activities.SplashActivity;
import com.belmevel.spamresponse.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LoggingTest extends AppTest {

    /**
     * Delivers the broadcast to the receivers the manifest declares for it, as the system does. Robolectric
     * registers manifest receivers with their actions only, so Context.sendBroadcast would not match the
     * "package" data scheme.
     */
    private void packageReplaced(String data) throws Exception {
        // The data URI carries the replaced package's name; the receiver logs only its own
        // package.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse(data));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver for this action and scheme.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
    }

    /** Replacing this package is logged by AppUpdateReceiver; replacing another package is not. */
    @Test
    public void appUpdateIsLogged() throws Exception {
        packageReplaced("package:com.other.app");
        assertTrue(ShadowLog.getLogsForTag("AppUpdateReceiver").isEmpty());

        packageReplaced("package:com.belmevel.spamresponse");
        assertEquals("package:com.belmevel.spamresponse", ShadowLog.getLogsForTag("AppUpdateReceiver").get(0).msg);
    }

    /**
     * The app start writes a dated line to the log file, and a crash on any thread is appended by the
     * handler MyApplication installed, which then exits the process. The exit is held at the JDK's own
     * Runtime.exit logging (java.lang.Runtime at DEBUG), on the crashed thread only, so the test JVM lives on.
     */
    @Test
    public void appStartAndCrashAreLogged() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        File log = new File(app.getFilesDir(), "LOG_DIR/" + Constants.LOG_FILE + ".txt");
        // Matched against the whole file, so "App started" must be the only line.
        String started = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d SplashActivity - App started\n";
        assertTrue(Files.readString(log.toPath()).matches(started));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // Daemon, so the thread parked forever below cannot keep the JVM alive.
        crashing.setDaemon(true);
        AtomicReference<String> exit = new AtomicReference<>();
        CountDownLatch exiting = new CountDownLatch(1);
        // Runtime.exit logs through System.Logger before it halts. Parking the crashed thread
        // inside publish stops the exit there; records from other threads pass through.
        Handler holdExit = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (Thread.currentThread() == crashing) {
                    exit.set(record.getMessage());
                    exiting.countDown();
                    while (true) {
                        LockSupport.park();
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger runtime = Logger.getLogger("java.lang.Runtime");
        // Runtime.exit logs at DEBUG, which the default level would drop.
        runtime.setLevel(Level.ALL);
        runtime.addHandler(holdExit);
        try {
            // Proves the exit record reaches java.util.logging; if not, the hold would not catch
            // it and the exit would end the test JVM.
            assertTrue(System.getLogger("java.lang.Runtime").isLoggable(System.Logger.Level.DEBUG));
            crashing.start();
            // The handler counts down only on the crashed thread, after the uncaught-exception
            // handler has written the log.
            assertTrue(exiting.await(10, TimeUnit.SECONDS));
        } finally {
            runtime.removeHandler(holdExit);
            // null lets the logger inherit its parent's level again.
            runtime.setLevel(null);
        }

        assertEquals("Runtime.exit() called with status: 1", exit.get());
        // [-\d :]{19} matches the timestamp; (?s) lets .* span the stack trace lines.
        assertTrue(Files.readString(log.toPath()).matches(started
                + "[-\\d :]{19} SRAUncaughtExceptionHandler - java.lang.IllegalStateException: boom\n\tat (?s).*"));
    }
}
