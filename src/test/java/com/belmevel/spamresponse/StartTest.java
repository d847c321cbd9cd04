/*
 * Robolectric tests of the launch flow: the splash screen, the agreements screen and the
 * expandable agreement texts. Routing is checked through the shared preferences file the app
 * writes and the class of the intent each finishing activity starts. Within a test, preference
 * writes carry over from one step to the next, so each later assertion depends on the writes made
 * earlier in that test.
 */
package com.belmevel.spamresponse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevel.spamresponse.ui.activities.MainActivity;
import com.belmevel.spamresponse.ui.activities.SplashActivity;
import com.belmevel.spamresponse.ui.activities.TermsAndConditionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTest {

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The test opens the same named file the app writes, so it sees
        // the app's values directly.
        return app.getSharedPreferences("MY_SRA_PREFERENCES", 0);
    }

    private static String next(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // activity can be read only once; a second read without a new start returns null.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash's delayed routing run; the first test shows
        // that nothing has started yet at 900 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(splash);
    }

    private static TextView row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // getChildAt only returns rows that have been laid out, so the position must be a visible
        // row, or this dereferences null.
        return list.getChildAt(position).findViewById(R.id.expand_text_view);
    }

    private static void tap(Activity activity, int position) {
        row(activity, position).performClick();
        // Running the posted work applies the new line limit before the caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    /** The splash makes KEY_UUID once, stores the operator, and after 1 s opens the agreements or the main screen. */
    @Test
    public void splashKeepsUuidAndRoutesByStoredVersionAndConsent() {
        // The operator name is set before the splash is built, because the test expects the splash
        // to store it during setup.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Acme Mobile");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 900 ms, just short of the delay, the operator and UUID are already stored but no
        // activity has been started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));

        assertEquals("Spam Response", ((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Acme Mobile", prefs().getString("NETWORK_OPERATOR_NAME", null));
        String uuid = prefs().getString("KEY_UUID", "");
        // 36 is the length of a canonical UUID string: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The extra 100 ms brings the total to exactly one second, which triggers the routing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TermsAndConditionsActivity.class.getName(), next(splash));
        assertEquals("1.09", prefs().getString("APP_VERSION", null));

        // A second launch still routes to the agreements because consent is not yet stored, and
        // the unchanged UUID shows that an existing one is kept.
        assertEquals(TermsAndConditionsActivity.class.getName(), splashOpens());
        assertEquals(uuid, prefs().getString("KEY_UUID", ""));

        // commit() writes synchronously, so the value is in place before the next splash reads it.
        prefs().edit().putBoolean("APP_FIRST_TIME_ACCESS", true).commit();
        assertEquals(MainActivity.class.getName(), splashOpens());

        // An older stored version sends the user back to the agreements even though consent is
        // set.
        prefs().edit().putString("APP_VERSION", "1.08").commit();
        assertEquals(TermsAndConditionsActivity.class.getName(), splashOpens());
    }

    /** Decline finishes without consent; Accept stores APP_FIRST_TIME_ACCESS and opens the main screen. */
    @Test
    public void agreementsDeclineAndAccept() {
        TermsAndConditionsActivity declined = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        declined.findViewById(R.id.btn_decline).performClick();

        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
        // After Decline the key is absent altogether, not stored as false.
        assertFalse(prefs().contains("APP_FIRST_TIME_ACCESS"));

        TermsAndConditionsActivity accepted = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        accepted.findViewById(R.id.btn_accept).performClick();

        assertTrue(prefs().getBoolean("APP_FIRST_TIME_ACCESS", false));
        assertEquals(MainActivity.class.getName(), next(accepted));
    }

    /** A tap expands or collapses a text, and the state survives rotation through a parcelled bundle. */
    @Test
    public void agreementTextsExpandCollapseAndKeepStateOnRotation() {
        ActivityController<TermsAndConditionsActivity> controller =
                Robolectric.buildActivity(TermsAndConditionsActivity.class).setup();
        Activity activity = controller.get();
        // A collapsed row is capped at 4 lines; an expanded one uses Integer.MAX_VALUE.
        assertEquals(4, row(activity, 0).getMaxLines());

        // Row 1 is expanded first, then row 0 is toggled twice, which shows that taps toggle each
        // row independently.
        tap(activity, 1);
        assertEquals(Integer.MAX_VALUE, row(activity, 1).getMaxLines());
        tap(activity, 0);
        assertEquals(Integer.MAX_VALUE, row(activity, 0).getMaxLines());
        tap(activity, 0);
        assertEquals(4, row(activity, 0).getMaxLines());

        Bundle saved = new Bundle();
        // This lifecycle sequence mirrors what a configuration change does before the activity is
        // recreated.
        controller.pause().stop().saveInstanceState(saved).destroy();
        // Sending the bundle through a Parcel forces its contents to be marshalled, as happens on
        // a real rotation.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // The parcel is rewound to the start; otherwise readBundle would begin reading at the end
        // of the written data.
        parcel.setDataPosition(0);
        // The class loader lets readBundle rebuild any app classes that were written into the
        // bundle.
        Activity rotated = Robolectric.buildActivity(TermsAndConditionsActivity.class)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();

        // After recreation, row 0 is collapsed and row 1 is still expanded, matching their state
        // before the save.
        assertEquals(4, row(rotated, 0).getMaxLines());
        assertEquals(Integer.MAX_VALUE, row(rotated, 1).getMaxLines());
    }
}
