/*
 * Shows the splash layout and prepares app-wide state: a UUID when none is stored, contacts, the
 * network operator name and a scheduled background job. After one second it moves on. Users whose
 * stored version string equals "1.09" and who have accepted the agreements go to MainActivity; all
 * others go to TermsAndConditionsActivity. The version is written after this choice, so a
 * different stored value sends the user through the agreements once before "1.09" is saved.
 */
package com.belmevel.spamresponse.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.FireBaseJobDispatcherHelper;
import com.belmevel.spamresponse.util.SMSUtility;
import com.belmevel.spamresponse.util.SharedPreferenceHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Kept for the delayed runnable, which reads and writes preferences after onCreate has
     * returned.
     */
    private Context mbrContext;

    /**
     * FragmentActivity Lifecycle method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mbrContext = this;

        String strUUID = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(),
                "KEY_UUID", "");

        // An empty stored value means no UUID has been stored yet.
        if (TextUtils.isEmpty(strUUID)) {
            CommonUtilities.getInstance(getApplicationContext()).generateUUID();
        }

        analyticsUtility.trackScreen(this, getString(R.string.splash_screen));

        // App name view
        TextView textView = findViewById(R.id.tv_app_name);
        textView.setText(CommonUtilities.getInstance(getApplicationContext()).fromHtml(getString(R.string.splash_app_name)));

        // Fetch contact with Phone number
        SMSUtility.getInstance(this).fetchAllContact(null);

        CommonUtilities.getInstance(this).setNetworkOperatorName();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both conditions must hold: the stored version equals "1.09", and the agreement
                // flag set on accept in TermsAndConditionsActivity is true. For example, a fresh
                // install has "" and false, so it goes to the agreements.
                if (TextUtils.equals(SharedPreferenceHelper.getSharedPreferenceString(mbrContext,
                        "APP_VERSION", ""), "1.09") &&
                        SharedPreferenceHelper.getSharedPreferenceBoolean(mbrContext, "APP_FIRST_TIME_ACCESS", false)) {
                    /* Create an Intent that will start the Menu-Activity. */
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    // These flags start the next screen as the only one in a fresh task, so
                    // pressing back there does not return to the splash.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    SplashActivity.this.finish();

                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, TermsAndConditionsActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    SplashActivity.this.finish();
                }

                // Written after the screen choice, so this launch compared against the older
                // stored value and only the next launch sees "1.09".
                SharedPreferenceHelper.setSharedPreferenceString(mbrContext, "APP_VERSION", "1.09");
            }
        }, 1000);

        // Schedule the background job
        FireBaseJobDispatcherHelper.getInstance(getApplicationContext()).scheduleJob();

        CustomLoggerUtility.log(getApplicationContext(), SplashActivity.class.getSimpleName(), "App started");
    }
}
