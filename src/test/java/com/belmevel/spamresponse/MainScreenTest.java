/*
 * Checks MainActivity's startup and drawer: the permission request on a first start, the screen
 * opened once the user answers, Exit, and how the drawer's checked item follows back navigation,
 * including App Info's sub screens. Drawer items are tapped by title through their own views, and
 * each step flushes the main looper. waitForInbox waits for the report screen's progress bar to go
 * away, which marks its SMS load as done.
 */
package com.belmevel.spamresponse;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_SMS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.ui.fragments.ReportSpamFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MainScreenTest extends AppTest {

    private static NavigationView drawer(MainActivity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    private static int checked(MainActivity activity) {
        return drawer(activity).getCheckedItem().getItemId();
    }

    /** Taps the drawer item with this title. */
    private static void choose(MainActivity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches the item's text view; the click goes to the parent of the
        // first match, the item's row, as a tap would.
        drawer(activity).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitForInbox(MainActivity activity) {
        // waitFor idles the looper and sleeps between checks until the progress bar is gone,
        // giving the inbox load time to finish.
        waitFor(() -> activity.findViewById(R.id.pb_spam_report).getVisibility() == View.GONE);
    }

    /** Header and seven drawer items; READ_SMS + READ_CONTACTS asked, the answer opens the report screen; Exit finishes. */
    @Test
    public void mainScreenAsksPermissionsThenShowsReportScreen() {
        // No permission is granted yet, so the activity asks for both and opens no screen until
        // the answer comes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView header = drawer(activity).getHeaderView(0).findViewById(R.id.tv_nav_app_name);
        assertEquals("Spam Response", header.getText().toString());
        assertEquals(7, drawer(activity).getMenu().size());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_SMS, READ_CONTACTS}, request.requestedPermissions);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        shadowOf(app).grantPermissions(READ_SMS);
        shadowOf(app).denyPermissions(READ_CONTACTS);
        // The shadow's grants are set to match the results, 0 for PERMISSION_GRANTED and -1 for
        // PERMISSION_DENIED, so any later permission check in the app sees the same answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        shadowOf(getMainLooper()).idle();
        waitForInbox(activity);

        // Denying contacts only brings a toast; with SMS granted, the report screen still opens
        // and its drawer item is checked.
        assertEquals(app.getString(R.string.msg_permission_denied_read_contact), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ReportSpamFragment);
        assertEquals(R.id.nav_report_spam, checked(activity));

        // Exit finishes the activity.
        choose(activity, "Exit");
        assertTrue(activity.isFinishing());
    }

    /** The checked drawer item follows the back stack, sub screens of App Info included; back from the last screen finishes. */
    @Test
    public void checkedDrawerItemFollowsBackStack() {
        grantSmsAndContacts();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForInbox(activity);
        // Both permissions were already granted, so no request was made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        choose(activity, "About");
        assertEquals(R.id.nav_about, checked(activity));
        back(activity);
        // Back from About shows the report screen again, which reloads the inbox before its item
        // is checked.
        waitForInbox(activity);
        assertEquals(R.id.nav_report_spam, checked(activity));

        choose(activity, "App Info");
        activity.findViewById(R.id.tv_faqs).performClick();
        shadowOf(getMainLooper()).idle();
        TextView faq = activity.findViewById(R.id.tv_fm_terms_conditions);
        Spanned text = (Spanned) faq.getText();
        int link = text.toString().indexOf("Terms and Conditions");
        // Taps the Terms and Conditions link in the FAQs; that screen checks its own drawer item
        // even though it was reached from App Info.
        text.getSpans(link, link, ClickableSpan.class)[0].onClick(faq);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.nav_terms_and_conditions, checked(activity));
        // Back returns to the FAQs, a sub screen of App Info, so App Info is checked again.
        back(activity);
        assertEquals(R.id.nav_app_info, checked(activity));
        // Two more backs pass App Info and return to the report screen, which does not finish the
        // activity.
        back(activity);
        back(activity);
        waitForInbox(activity);
        assertEquals(R.id.nav_report_spam, checked(activity));
        assertFalse(activity.isFinishing());

        // Back on the report screen, the first screen, finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
