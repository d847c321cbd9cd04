/*
 * Shows the terms and privacy texts in an expandable list and records the user's choice. Accept
 * stores the agreement flag that SplashActivity checks and opens MainActivity in a fresh task;
 * decline only finishes this screen. The list's expanded state is saved to the bundle and read
 * back on recreation, so expanded items stay expanded after rotation.
 */
package com.belmevel.spamresponse.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.adapter.AgreementExpandableTextListAdapter;
import com.belmevel.spamresponse.util.CommonUtilities;
import com.belmevel.spamresponse.util.CustomLoggerUtility;
import com.belmevel.spamresponse.util.SharedPreferenceHelper;
import com.belmevel.spamresponse.util.SparseBooleanArrayParcelable;

import java.util.ArrayList;

public class TermsAndConditionsActivity extends BaseActivity {

    private Button acceptButton;
    private Button declineButton;
    private ListView listView;
    private AgreementExpandableTextListAdapter mbrAdapter;
    private ArrayList<Spanned> sampleStrings;
    /**
     * Expanded or collapsed flags handed to the adapter; replaced by the saved copy when the
     * activity is recreated.
     */
    private SparseBooleanArrayParcelable sparseBooleanArray = new SparseBooleanArrayParcelable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        analyticsUtility.trackScreen(this, getString(R.string.agreements));

        acceptButton = findViewById(R.id.btn_accept);
        declineButton = findViewById(R.id.btn_decline);

        listView = findViewById(R.id.list_view);

        sampleStrings = new ArrayList<>();
        // The order sets list positions: terms at 0 and privacy policy at 1.
        sampleStrings.add(CommonUtilities.getInstance(this).fromHtml(getString(R.string.terms_and_condition_data_first_screen)));
        sampleStrings.add(CommonUtilities.getInstance(this).fromHtml(getString(R.string.privacy_policy_data_first_screen)));

        // onRestoreInstanceState runs after onCreate, too late for the adapter built below, so the
        // saved flags are read here first.
        if (savedInstanceState != null)
            sparseBooleanArray = savedInstanceState.getParcelable("EXPANDABLE_LIST");

        mbrAdapter = new AgreementExpandableTextListAdapter(this, sampleStrings, sparseBooleanArray);
        listView.setAdapter(mbrAdapter);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(getString(R.string.event_btn_click), acceptButton.getText().toString());

                // Stored before leaving, so the next splash launch can skip this screen when the
                // stored version also matches.
                SharedPreferenceHelper.setSharedPreferenceBoolean(TermsAndConditionsActivity.this,
                        "APP_FIRST_TIME_ACCESS", true);

                /* Create an Intent that will start the Menu-Activity. */
                Intent mainIntent = new Intent(TermsAndConditionsActivity.this, MainActivity.class);
                // Clearing the task means back from MainActivity cannot return to the agreements.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                TermsAndConditionsActivity.this.finish();

                CustomLoggerUtility.log(getApplicationContext(),
                        TermsAndConditionsActivity.class.getSimpleName(), acceptButton.getText().toString());
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(getString(R.string.event_btn_click), declineButton.getText().toString());

                CustomLoggerUtility.log(getApplicationContext(),
                        TermsAndConditionsActivity.class.getSimpleName(), declineButton.getText().toString());
                // Declining leaves the flag unset, so the next launch shows the agreements again.
                finish();
            }
        });
    }

    private void trackEvent(String strEventAction, String strButtonTitle) {
        // The category is always the agreements label; the caller supplies the event action, and
        // the label is the button's text.
        analyticsUtility.trackEvent_GoogleAnalytics(strEventAction, getString(R.string.agreements), strButtonTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mbrAdapter != null) {
            // Wrapped in SparseBooleanArrayParcelable and stored under the same key that onCreate
            // reads back with getParcelable.
            SparseBooleanArray sparseArray = mbrAdapter.getMbrCollapsedStatus();
            outState.putParcelable("EXPANDABLE_LIST", new SparseBooleanArrayParcelable(sparseArray));
        }
    }

    /**
     * Restore expand list view status after rotation
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
            sparseBooleanArray = savedInstanceState.getParcelable("EXPANDABLE_LIST");
    }
}
