/*
 * Drives MainActivity's drawer screens under Robolectric: report history, the text screens, the
 * FAQ links, the App Info switches and the Contact us form. Each test starts the activity fully
 * through setup(). It moves between screens by firing drawer menu actions or clicking views, and
 * flushes the main looper after each step, so queued work is done before it checks titles, views,
 * toasts, started intents or stored preferences. Inbox rows, contacts and permissions come from
 * AppTest's helpers, and startMain keeps the controller so a test can later drive the activity's
 * lifecycle by hand.
 */
package com.belmevel.spamresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevel.spamresponse.db.ReportHistory;
import com.belmevel.spamresponse.db.SRADatabase;
import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerScreensTest extends AppTest {

    /**
     * Controller of the activity from the latest startMain call;
     * contactFilterSwitchNeedsContactsPermission uses it to pause, stop, restart and resume the
     * same instance.
     */
    private ActivityController<MainActivity> main;

    private MainActivity startMain() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views are attached and laid out before any test reads them.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * Fires the item's action on the drawer menu, which reaches the drawer's item selection as a
     * tap would, then flushes the looper so the chosen screen is in place before the caller checks
     * it.
     */
    private static void open(MainActivity activity, int drawerItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        idle();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs only main-looper tasks that are already due; the clock does not move, so delayed tasks
     * stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Every text screen checked here shows its text in the same tv_fm_terms_conditions view, so
     * one lookup serves About, Privacy Policy, Terms and Conditions and Using the App; only the
     * opening words are compared.
     */
    private static void assertScreen(MainActivity activity, String title, String textStart) {
        assertEquals(title, activity.getTitle().toString());
        assertTrue(text(activity.findViewById(R.id.tv_fm_terms_conditions)).startsWith(textStart));
    }

    /**
     * Only id, number and reportedDate are set; the dates are display strings that the list is
     * expected to show unchanged.
     */
    private static ReportHistory reported(String id, String number, String date) {
        ReportHistory row = new ReportHistory();
        row.id = id;
        row.number = number;
        row.reportedDate = date;
        return row;
    }

    /** Report history shows an empty view, then the reported numbers newest first, with contact names (filter off) and dates. */
    @Test
    public void reportHistoryListsNewestFirstWithContactNames() throws Exception {
        // Both permissions are granted so the app can read the contacts provider, where Alice's
        // number matches the first reported row.
        grantSmsAndContacts();
        contact("7", "Alice", "+15550100");
        MainActivity activity = startMain();
        open(activity, R.id.nav_report_history);
        // Before any row exists the history screen shows its empty view.
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // The rows are written on a separate thread because Room refuses queries on the main
        // thread, which is the test thread; join makes sure both rows are stored before the screen
        // is opened again.
        Thread insert = new Thread(() -> {
            SRADatabase.getInMemoryDatabase(app);
            SRADatabase.populateHistory(new ArrayList<>(Arrays.asList(reported("1", "+15550100", "2024-01-01 09:00:00 AM"),
                    reported("2", "+15550199", "2024-01-02 10:00:00 AM"))));
        });
        insert.start();
        insert.join();
        // With READ_CONTACTS granted the switch starts checked, so this click turns the contact
        // filter off, the state in which report history shows contact names in place of numbers;
        // opening Report History again builds the list under that setting.
        open(activity, R.id.nav_app_info);
        click(activity, R.id.switch_contact_filtering);
        open(activity, R.id.nav_report_history);

        RecyclerView list = activity.findViewById(R.id.recycler_view_report_history);
        // waitFor keeps idling the looper and giving other threads time until both history rows
        // are laid out.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Report History", activity.getTitle().toString());
        // Row 0 is the later report, 2024-01-02, and its number belongs to no contact, so it shows
        // as is; row 1's +15550100 matches Alice and shows her name.
        assertEquals("+15550199", text(list.getChildAt(0).findViewById(R.id.tv_name)));
        assertEquals("2024-01-02 10:00:00 AM", text(list.getChildAt(0).findViewById(R.id.tv_created_date)));
        assertEquals("Alice", text(list.getChildAt(1).findViewById(R.id.tv_name)));
        assertEquals("2024-01-01 09:00:00 AM", text(list.getChildAt(1).findViewById(R.id.tv_created_date)));
    }

    /** About, Privacy policy and Terms (drawer) and Using the app (App info link) show their title and text. */
    @Test
    public void textScreensShowTitleAndText() {
        MainActivity activity = startMain();

        // Each open replaces the current screen; Using the App has no drawer item and is reached
        // through its link on App Info.
        open(activity, R.id.nav_about);
        assertScreen(activity, "About", "Spam Response lets you report");
        open(activity, R.id.nav_privacy_policy);
        assertScreen(activity, "Privacy Policy", "What is sent");
        open(activity, R.id.nav_terms_and_conditions);
        assertScreen(activity, "Terms and Conditions", "Use of the app");
        open(activity, R.id.nav_app_info);
        click(activity, R.id.tv_using_the_app);
        assertScreen(activity, "Using the App", "Report one message");
    }

    private static void clickLink(MainActivity activity, String phrase) {
        TextView faq = activity.findViewById(R.id.tv_fm_terms_conditions);
        // The phrase's position gives the range passed to getSpans; exactly one ClickableSpan must
        // cover it, and its onClick is called with the text view, as a tap on the link would.
        int at = faq.getText().toString().indexOf(phrase);
        ClickableSpan[] links = ((Spanned) faq.getText()).getSpans(at, at + phrase.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(faq);
        idle();
    }

    /** The FAQs' "Terms and Conditions" and "Privacy Policy" phrases are links to those screens. */
    @Test
    public void faqLinksOpenTermsAndPrivacy() {
        MainActivity activity = startMain();
        open(activity, R.id.nav_app_info);
        click(activity, R.id.tv_faqs);
        // Clicking tv_faqs on App Info opens the FAQs screen.
        assertEquals("FAQs", activity.getTitle().toString());

        clickLink(activity, "Terms and Conditions");
        assertScreen(activity, "Terms and Conditions", "Use of the app");
        // Back pops the Terms screen and returns to the FAQs, whose text must be showing again for
        // the second phrase lookup to find its link.
        activity.onBackPressed();
        idle();
        clickLink(activity, "Privacy Policy");
        assertScreen(activity, "Privacy Policy", "What is sent");
    }

    /** The contact filter (on by default) shows off and leads through a dialog to the app's settings without READ_CONTACTS; with it, the switch stores FILTER_OUT_CONTACT_SMS. */
    @Test
    public void contactFilterSwitchNeedsContactsPermission() {
        // Only READ_SMS is granted, so READ_CONTACTS is missing while the switch is first used.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        MainActivity activity = startMain();
        open(activity, R.id.nav_app_info);
        CompoundButton filter = activity.findViewById(R.id.switch_contact_filtering);
        // Mode 0 is Context.MODE_PRIVATE; the test reads the same preference file that the switch
        // state is written to.
        SharedPreferences prefs = app.getSharedPreferences("MY_SRA_PREFERENCES", 0);

        // Without READ_CONTACTS the switch shows off, even though the filter is on by default.
        assertFalse(filter.isChecked());
        // The click does not toggle the switch; it opens a dialog, and the switch stays off
        // underneath it.
        filter.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(filter.isChecked());
        // OK starts the system details page for this package, addressed by a package: URI, and
        // closes the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.belmevel.spamresponse", settings.getDataString());
        assertFalse(dialog.isShowing());

        // Granting the permission and cycling through pause, stop, restart, start and resume
        // stands for the user coming back from the settings page; the switch then shows the
        // filter's stored default, on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.pause().stop().restart().start().resume();
        idle();
        assertTrue(filter.isChecked());
        // Each getBoolean default is the opposite of the expected value, so each assertion passes
        // only when the click has stored FILTER_OUT_CONTACT_SMS explicitly: false after this
        // click, true after the next.
        filter.performClick();
        assertFalse(prefs.getBoolean("FILTER_OUT_CONTACT_SMS", true));
        filter.performClick();
        assertTrue(prefs.getBoolean("FILTER_OUT_CONTACT_SMS", false));
    }

    /** The sound and notification switches turn playSound and sendNotification off, and on again. */
    @Test
    public void soundAndNotificationSwitchesAreObeyed() {
        // Registers a 500 ms clip with no preparation delay for the default notification sound, so
        // a MediaPlayer given that URI can prepare and start under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Sets the ring stream volume to 5 so that it is not zero while the sound is played.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so an empty list proves that
        // playSound created none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The CommonUtilities instance is obtained with the application context; AppTest cleared
        // the singleton before the test.
        CommonUtilities common = CommonUtilities.getInstance(app);
        MainActivity activity = startMain();
        open(activity, R.id.nav_app_info);

        // Both switches start on, so these clicks turn sound and notifications off.
        click(activity, R.id.switch_sound);
        click(activity, R.id.switch_notifications);
        common.playSound();
        // 3 is the notification ID; getNotification(3) then looks up what, if anything, was posted
        // under it.
        common.sendNotification("off", 3);
        assertTrue(players.isEmpty());
        assertNull(shadowOf(notifications).getNotification(3));

        // Clicking again turns both switches back on; the first recorded player must reach
        // STARTED, and notification 3 must carry the text that was passed.
        click(activity, R.id.switch_sound);
        click(activity, R.id.switch_notifications);
        common.playSound();
        common.sendNotification("on", 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("on", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    private MainActivity startContactUs() {
        // Only READ_SMS is granted, and Contact us is reached through its link on App Info.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        MainActivity activity = startMain();
        open(activity, R.id.nav_app_info);
        click(activity, R.id.tv_contact_us);
        return activity;
    }

    /**
     * Sets name, email, subject and message in that order; only the first four strings are used,
     * so a test case's fifth entry, the expected toast, can ride along in the same array.
     */
    private static void fill(MainActivity activity, String... fields) {
        int[] ids = {R.id.et_name, R.id.et_email_address, R.id.et_subject, R.id.et_message};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(fields[i]);
        }
    }

    /** Send opens the email chooser with subject, body and the app log through the FileProvider; RESULT_OK shows the thank-you panel. */
    @Test
    public void contactUsSendsEmailWithLogThenThanks() {
        MainActivity activity = startContactUs();
        // Logging with a context writes a line to the app log file, so there is a log to attach.
        CustomLoggerUtility.log(app, "Test", "something happened");
        fill(activity, "Ann", "ann@example.com", "Spam", "Too many texts");
        // Checking the box asks for the log to be attached; contactUsChecksFieldsInOrder shows
        // that the box is refused when no log exists.
        click(activity, R.id.chk_box);

        // Send passes every field check and starts a chooser that wraps the email intent.
        click(activity, R.id.btn_send);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("SRA: Spam", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body's lines are joined with the platform line separator: the name with the address,
        // the fixed app line, an empty line, then the message.
        String n = System.lineSeparator();
        assertEquals("Ann (ann@example.com)" + n + "Sent from the Spam Response app." + n + n + "Too many texts",
                email.getStringExtra(Intent.EXTRA_TEXT));
        Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared as a FileProvider content URI under the logs path, not as a file path.
        assertEquals("content://com.belmevel.spamresponse.fileprovider/logs/SRA_Log.txt", log.toString());

        // Feeding RESULT_OK back as the chooser's result is what switches the form to the
        // thank-you panel.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_thank_you).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_main_layout).getVisibility());
    }

    /** The field checks run in order with their toasts; no log to attach unchecks the box; Clear empties; Cancel goes back. */
    @Test
    public void contactUsChecksFieldsInOrder() {
        MainActivity activity = startContactUs();
        // Each row holds the four field values followed by the expected toast; the " " email shows
        // that a blank-only value counts as empty, and "a@b" passes the empty checks but fails the
        // address check.
        String[][] cases = {
                {"", "", "", "", "Please fill in all details."},
                {"", "a@b.co", "S", "M", "Please enter your name."},
                {"Ann", " ", "S", "M", "Please enter your email address."},
                {"Ann", "a@b.co", "", "M", "Please enter a subject."},
                {"Ann", "a@b.co", "S", "", "Please enter a message."},
                {"Ann", "a@b", "S", "M", "Please enter a valid email address."}};

        // Nothing is cleared between cases, because fill overwrites all four fields each time.
        for (String[] c : cases) {
            fill(activity, c);
            click(activity, R.id.btn_send);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the failing sends started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no log file present, checking the box is refused: the box stays unchecked and a
        // toast explains why.
        click(activity, R.id.chk_box);
        assertFalse(((CompoundButton) activity.findViewById(R.id.chk_box)).isChecked());
        assertEquals("No app log found.", ShadowToast.getTextOfLatestToast());
        // The four texts are joined, so the empty result holds only when Clear emptied every
        // field.
        click(activity, R.id.btn_clear);
        assertEquals("", text(activity.findViewById(R.id.et_name)) + text(activity.findViewById(R.id.et_email_address))
                + text(activity.findViewById(R.id.et_subject)) + text(activity.findViewById(R.id.et_message)));
        // Cancel goes back to the screen that Contact us was opened from.
        click(activity, R.id.btn_cancel);
        assertEquals("App Info", activity.getTitle().toString());
    }
}
