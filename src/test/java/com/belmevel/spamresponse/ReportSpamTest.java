/*
 * Exercises the report-spam screen: which inbox messages it lists, swipe-to-report with undo,
 * selecting several messages and reporting them with the red button, a failing report, the share
 * icons, incoming SMS broadcasts, contact naming, the empty and no-permission states, and
 * FileHelper's deletion of report files. Every test starts offline, with a carrier name and stored
 * preferences for a returning user with a fixed UUID, so reports are only written as encrypted
 * files in SMS_SPAM_SEND_DIR. Time is moved by idling the main looper for set durations, so the
 * undo window and other delays pass without real waiting. decryptedReport reads back the single
 * report file through AESHelper, and history rows are read and written through Room off the main
 * thread.
 */
package com.belmevel.spamresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.db.ReportHistory;
import com.belmevel.spamresponse.db.ReportHistoryDao;
import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.ui.activities.SplashActivity;
import com.belmevel.spamresponse.util.AESHelper;
import com.belmevel.spamresponse.util.FileHelper;
import com.belmevel.spamresponse.util.SMSUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class ReportSpamTest extends AppTest {

    private File sendDir;

    /** Offline (no report reaches the AWS SDK), a carrier, and a returning user with the contact filter on. */
    @Before
    public void offlineReturningUser() {
        // With no active network, NetworkUtil.isNetworkAvailable returns false, so reports are
        // only saved and the offline notices are shown.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The operator name is the first field of every report line.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier X");
        // commit() writes synchronously, so the activity sees these values when it starts; "u-1"
        // is the UUID that ends each report line.
        app.getSharedPreferences("MY_SRA_PREFERENCES", 0).edit().putBoolean("FIRST_TIME_FILTER_OUT_CONTACT_SMS", true)
                .putBoolean("FILTER_OUT_CONTACT_SMS", true).putString("KEY_UUID", "u-1").commit();
        // Directory that the report files are written to; the tests count and read its files.
        sendDir = FileHelper.getAppDirectory(app, "SMS_SPAM_SEND_DIR");
    }

    /** Lets SplashActivity preload the contacts, as it does before it opens the main screen. */
    private void preloadContacts() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // AppTest cleared SMSUtility's instance before the test, so a non-null contact list here
        // was loaded during this test.
        waitFor(() -> SMSUtility.getInstance(null).getContactList() != null);
    }

    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress bar goes away once the inbox is loaded.
        waitFor(() -> activity.findViewById(R.id.pb_spam_report).getVisibility() == View.GONE);
        return activity;
    }

    private static void idle(int millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // so timed steps such as the undo window pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view_report_history);
    }

    private static TextView number(MainActivity activity, int row) {
        return list(activity).getChildAt(row).findViewById(R.id.tv_number);
    }

    private static boolean bold(TextView text) {
        // && binds tighter than ||, so the typeface is only checked when it is not null; bold
        // shows either as fake-bold paint or as a typeface with the BOLD style bit set.
        return text.getPaint().isFakeBoldText() || text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static List<String> numbers(MainActivity activity) {
        // Half a second lets pending list updates settle; only rows laid out as children are read,
        // not every adapter item.
        idle(500);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            numbers.add(number(activity, i).getText().toString());
        }
        return numbers;
    }

    /** Room refuses queries on the main thread, which is the test thread here. */
    private <T> T inBackground(Function<ReportHistoryDao, T> query) throws Exception {
        // supplyAsync runs the query on the common ForkJoinPool; get blocks and rethrows any
        // failure wrapped in an ExecutionException.
        return CompletableFuture.supplyAsync(() -> query.apply(SRADatabase.getInMemoryDatabase(app).historyModel())).get();
    }

    /** Waits for the share bar, which shows once the report is written, then decrypts the one report file. */
    private String decryptedReport(MainActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.rlBottomShareLayout).getVisibility() == View.VISIBLE);
        // Exactly one report file is expected, and the next line reads its name.
        assertEquals(1, sendDir.listFiles().length);
        String name = sendDir.listFiles()[0].getName();
        // The file's contents are read back from the send directory and decrypted to the plain
        // report text.
        return AESHelper.decryptSpamReportFormat(app, FileHelper.readDataFromFile(app, "SMS_SPAM_SEND_DIR", name));
    }

    /** Unreported inbox messages from strangers, unread in bold; the usage tip shows once. */
    @Test
    public void listShowsUnreportedMessagesFromStrangersAndTheTipOnce() throws Exception {
        grantSmsAndContacts();
        // Mom's number equals message 3's, so with the contact filter on, message 3 is left out.
        contact("7", "Mom", "5550199");
        inboxSms("1", "+15550100", "Win a prize now", "0");
        inboxSms("2", "+15550101", "Cheap loans", "1");
        inboxSms("3", "5550199", "Dinner at 8", "0");
        inboxSms("4", "+15550102", "Reported before", "0");
        // Message 4 is already in the history under its SMS id, so it is left out too; only the id
        // needs to be set.
        ReportHistory reported = new ReportHistory();
        reported.id = "4";
        inBackground(history -> {
            history.insertReportSpam(reported);
            return null;
        });
        preloadContacts();

        MainActivity activity = startMain();

        // The remaining rows keep their inbox order.
        assertEquals(Arrays.asList("+15550100", "+15550101"), numbers(activity));
        // Message 1 is unread (read "0"), so its number is bold; message 2 has been read.
        assertTrue(bold(number(activity, 0)));
        assertFalse(bold(number(activity, 1)));
        View tip = activity.findViewById(R.id.rlUsageTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // After 5 s the tip has hidden itself, and a second start does not show it again.
        idle(5000);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.GONE, startMain().findViewById(R.id.rlUsageTip).getVisibility());
    }

    /** A swiped SMS leaves the list after 4 s and is saved as one encrypted report line (line breaks escaped); offline notice; share bar for 8 s. */
    @Test
    public void swipedSmsIsReportedOfflineAfterTheUndoTime() throws Exception {
        grantSmsAndContacts();
        // The body holds a real line break, which the report must escape.
        inboxSms("1", "+15550100", "Win a prize\nnow", "0");
        inboxSms("2", "+15550101", "Cheap loans", "1");
        MainActivity activity = startMain();

        swipeRight(list(activity), 0);
        // At 3 s, still inside the undo window, the swiped row is still in the adapter; by 4.5 s
        // it has gone.
        idle(3000);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        idle(1500);

        assertEquals(Arrays.asList("+15550101"), numbers(activity));
        String report = decryptedReport(activity);
        assertTrue(report.endsWith("\n"));
        // "|||" separates the fields and is escaped for the regular expression; the report's
        // trailing line break is trimmed first.
        String[] fields = report.trim().split("\\|\\|\\|");
        // The fields in order are the carrier, the SMS date from AppTest's fixed timestamp, the
        // sender, the body with its line break written as backslash-n, the report time, and the
        // UUID followed by "~~~"; fields[4] is compared with itself here and checked by pattern
        // below, because it depends on the clock.
        assertEquals(Arrays.asList("Carrier X", "2020-01-01 01:30:00 PM", "+15550100", "Win a prize\\nnow", fields[4], "u-1~~~"),
                Arrays.asList(fields));
        assertTrue(fields[4], fields[4].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M"));
        // The history row is keyed by the SMS id "1".
        assertEquals("+15550100", inBackground(history -> history.findId("1")).number);
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        // Notification ID 2 carries the short offline text.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals(app.getString(R.string.msg_no_internet_small_msg), notice.extras.getString(Notification.EXTRA_TEXT));
        View shareBar = activity.findViewById(R.id.rlBottomShareLayout);
        // Another 9.5 s is past the share bar's time, so the bar has hidden.
        idle(9500);
        assertEquals(View.GONE, shareBar.getVisibility());
    }

    /** Undo within the 4 s keeps the SMS and reports nothing. */
    @Test
    public void undoBeforeFourSecondsKeepsTheSms() {
        grantSmsAndContacts();
        inboxSms("1", "+15550100", "Win a prize now", "0");
        MainActivity activity = startMain();

        swipeRight(list(activity), 0);
        idle(1000);
        // One second after the swipe, the swiped row is still at position 0 and offers Undo.
        View undo = list(activity).getChildAt(0).findViewById(R.id.btn_undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        // Another 5 s passes the undo window; the message stays and no report file exists.
        idle(5000);

        assertEquals(Arrays.asList("+15550100"), numbers(activity));
        assertEquals(0, sendDir.listFiles().length);
    }

    /** Long press and taps select several; the red button reports them in one file, a line each, and ends the mode. */
    @Test
    public void redButtonReportsAllSelectedInOneFile() throws Exception {
        grantSmsAndContacts();
        inboxSms("1", "+15550100", "Win a prize now", "0");
        inboxSms("2", "+15550101", "Hi, it is me", "1");
        inboxSms("3", "+15550102", "Cheap loans", "1");
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // A long press starts selection with one message; taps then add rows.
        list(activity).getChildAt(0).performLongClick();
        TextView count = activity.findViewById(R.id.tv_selected_count);
        assertEquals("1", count.getText().toString());
        // Row 2 is message 3, +15550102.
        list(activity).getChildAt(2).performClick();
        idle(100);
        assertEquals("2", count.getText().toString());
        // The drawer is locked closed while selection is on.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.findViewById(R.id.btn_red_report_spam).performClick();
        // The report thread leaves the list to the main thread, which is held here until the file is written.
        for (long end = System.currentTimeMillis() + 10000; sendDir.listFiles().length == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The main thread has not run yet, so the list still holds all three messages.
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // The decrypted file has one line per selected message, +15550102 first and then
        // +15550100.
        String[] lines = decryptedReport(activity).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("|||+15550102|||Cheap loans|||"));
        assertTrue(lines[1].contains("|||+15550100|||Win a prize now|||"));
        // waitFor runs the main looper, which ends selection and unlocks the drawer.
        waitFor(() -> drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        assertEquals(Arrays.asList("+15550101"), numbers(activity));
    }

    /** When a swiped message above the selection leaves the list, the selection stays on its message. */
    @Test
    public void selectionFollowsItsMessageWhenASwipedOneAboveLeaves() throws Exception {
        grantSmsAndContacts();
        inboxSms("1", "+15550100", "Win a prize now", "0");
        inboxSms("2", "+15550101", "Hi, it is me", "1");
        inboxSms("3", "+15550102", "Cheap loans", "1");
        MainActivity activity = startMain();

        // Swipes message 1, then long-presses message 3 at row 2 while message 1 is still inside
        // its undo window.
        swipeRight(list(activity), 0);
        idle(100);
        list(activity).getChildAt(2).performLongClick();
        // After 4.5 s message 1 leaves, and message 3 moves from row 2 to row 1.
        idle(4500);
        // The share bar shows once the swipe's report is written.
        waitFor(() -> activity.findViewById(R.id.rlBottomShareLayout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_red_report_spam).performClick();

        // Two report files are expected, the swipe's and the red button's, with only message 2
        // left in the list.
        waitFor(() -> sendDir.listFiles().length == 2 && list(activity).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("+15550101"), numbers(activity));
        // The history row for SMS id 3 shows that the red button reported message 3, the one that
        // was selected.
        assertEquals("+15550102", inBackground(history -> history.findId("3")).number);
    }

    /** A report that fails (a message without text) closes the progress dialog and tells the user. */
    @Test
    public void failedSelectedReportClosesTheDialogAndSaysSo() {
        grantSmsAndContacts();
        // A message with a null body is what makes the report fail here.
        inboxSms("1", "+15550100", null, "0");
        MainActivity activity = startMain();

        list(activity).getChildAt(0).performLongClick();
        activity.findViewById(R.id.btn_red_report_spam).performClick();

        // waitFor runs the looper until the error toast appears; then the progress dialog must be
        // closed and the message still listed.
        waitFor(() -> app.getString(R.string.error_report_spam).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    /** The share icons need the network (toast); online, Twitter opens the tweet intent with the share text. */
    @Test
    public void shareIconsNeedTheNetworkAndTwitterOpensATweet() {
        grantSmsAndContacts();
        MainActivity activity = startMain();

        // Still offline, so the icon only shows a toast.
        activity.findViewById(R.id.iv_fb_icon).performClick();
        assertEquals(app.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
        // A connected Wi-Fi network makes isNetworkAvailable return true.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.iv_twitter_icon).performClick();

        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The text query parameter of the tweet URI holds the share message, a space and the app's
        // Play Store link.
        assertEquals(app.getString(R.string.share_message) + " https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                tweet.getData().getQueryParameter("text"));
    }

    /** An incoming SMS from a stranger joins the top of the list, all its parts; one from a contact is filtered out. */
    @Test
    public void incomingSmsJoinsTheTopUnlessFromAContact() {
        grantSmsAndContacts();
        // Mom's number is stored with a dash and still matches the incoming "5550199".
        contact("7", "Mom", "555-0199");
        inboxSms("1", "+15550100", "Win a prize now", "1");
        preloadContacts();
        MainActivity activity = startMain();

        // Both parts of one SMS are delivered in a single broadcast and shown joined.
        receiveSms(activity, "5550123", "Free cruise", " for two");
        receiveSms(activity, "5550199", "Call me");

        // The stranger's new SMS sits above the inbox message, and Mom's never joins the list.
        assertEquals(Arrays.asList("5550123", "+15550100"), numbers(activity));
        assertEquals("Free cruise for two", ((TextView) list(activity).getChildAt(0).findViewById(R.id.tv_messge)).getText().toString());
    }

    /**
     * Delivers an SMS_RECEIVED broadcast with a GSM 7-bit SMS-DELIVER PDU for each part to the receivers registered
     * for it, with the registering activity as context, as Android does (Robolectric's sendBroadcast passes its
     * ContextImpl).
     */
    private static void receiveSms(MainActivity activity, String from, String... parts) {
        // One PDU per part, in order.
        Object[] pdus = new Object[parts.length];
        for (int part = 0; part < parts.length; part++) {
            pdus[part] = pdu(from, parts[part]);
        }
        // "pdus" holds the byte arrays, and "format" 3gpp tells SmsMessage.createFromPdu to parse
        // them as GSM PDUs.
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp");
        // Each receiver registered for SMS_RECEIVED gets the intent directly, with the activity as
        // its context.
        for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(activity, intent);
        }
    }

    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The sender's length in digits.
        pdu.write(from.length());
        pdu.write(0x81);
        // Two digits go in each byte, the second in the high nibble; an odd digit count fills the
        // last high nibble with 15, so "5550123" gives 0x55, 0x05, 0x21, 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15;
            pdu.write(high << 4 | from.charAt(i) - '0');
        }
        // Fixed header bytes, then the text length in characters.
        pdu.writeBytes(new byte[]{0, 0, 0x02, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length()});
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            // Each character's 7 bits go above the bits still waiting; write keeps the low 8 bits,
            // which are then shifted out. For "Fr", 'F' (0x46) waits alone as 7 bits; 'r' (0x72)
            // shifted by 7 makes 0x3946 with 14 bits, so 0x46 is written and 0x39 is left with 6
            // bits.
            buffer |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, buffer >>= 8) {
                pdu.write(buffer);
            }
        }
        // Writes the leftover bits as the final byte, 0x39 in the "Fr" example.
        if (bits > 0) {
            pdu.write(buffer);
        }
        return pdu.toByteArray();
    }

    /** getAllSMS and searchForContactName: with the filter off, contacts' messages show under their name whatever the number format. */
    @Test
    public void filterOffNamesContactsWhateverTheNumberFormat() {
        // The filter is turned off before the screen starts.
        app.getSharedPreferences("MY_SRA_PREFERENCES", 0).edit().putBoolean("FILTER_OUT_CONTACT_SMS", false).commit();
        grantSmsAndContacts();
        // Contacts are stored in mixed formats, and Bob has two numbers under one contact ID.
        contact("7", "Mom", "+1 555-0100");
        contact("8", "Bob", "(555) 010-1234");
        contact("8", "Bob", "555-0111");
        // "5550100" matches Mom's "+1 555-0100" and "+15550111" matches Bob's "555-0111"; message
        // 3 matches no one.
        inboxSms("1", "5550100", "Dinner at 8", "1");
        inboxSms("2", "+15550111", "Call me", "1");
        inboxSms("3", "5550122", "Win a prize now", "1");
        preloadContacts();

        MainActivity activity = startMain();

        // The number column shows the contact's name when one is found.
        assertEquals(Arrays.asList("Mom", "Bob", "5550122"), numbers(activity));
    }

    /** An empty inbox shows the empty text instead of the list. */
    @Test
    public void emptyInboxShowsTheEmptyText() {
        grantSmsAndContacts();
        // No message was added, so the empty view shows.
        TextView empty = startMain().findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.empty_list), empty.getText().toString());
    }

    /** When the user denies READ_SMS, the empty view links to the app's settings page. */
    @Test
    public void withoutSmsPermissionTheEmptyViewOpensAppSettings() {
        // No permission is granted, so the activity asks for both.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Both are denied, READ_SMS included.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // idleFor with zero runs only the tasks that are due now.
        idle(0);

        TextView empty = activity.findViewById(R.id.empty_view);
        assertEquals(app.getString(R.string.sms_permission_denied), empty.getText().toString());
        // Clicking the empty view opens this package's settings page.
        empty.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** FileHelper.deleteFile: deleting a Decr report also deletes its Encr twin; a missing twin reports false. */
    @Test
    public void deleteFileRemovesBothTwins() throws Exception {
        // The Encr and Decr files share "1_x"; the "2_x" Decr file has no Encr twin.
        File encrypted = new File(sendDir, "SpamSMSFile_Encr_1_x.txt");
        File decrypted = new File(sendDir, "SpamSMSFile_Decr_1_x.txt");
        File lone = new File(sendDir, "SpamSMSFile_Decr_2_x.txt");
        assertTrue(encrypted.createNewFile() && decrypted.createNewFile() && lone.createNewFile());

        // Deleting the Decr file also removes the Encr file with the same suffix, and the call
        // returns true.
        assertTrue(FileHelper.deleteFile(app, decrypted.getAbsolutePath()));
        // The lone file gives false, yet the directory ends up empty, so the Decr file itself was
        // still deleted.
        assertFalse(FileHelper.deleteFile(app, lone.getAbsolutePath()));

        assertEquals(0, sendDir.listFiles().length);
    }
}
