package com.belmevel.spamresponse.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevel.spamresponse.util.AnalyticsUtility;

/**
 * Base of the app's activities; gives each one the shared analytics helper once onCreate has run.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate has run, so subclasses may use it only after calling super.onCreate.
     */
    protected AnalyticsUtility analyticsUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsUtility = AnalyticsUtility.getAnalyticsInstance(getApplicationContext());
    }
}
