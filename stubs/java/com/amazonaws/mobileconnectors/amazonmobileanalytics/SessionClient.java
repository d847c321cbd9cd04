/*
 * Stand-in for Amazon Mobile Analytics' session client, which Maven Central does not serve.
 * Sessions are only logged.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

public class SessionClient {

    private static final String TAG = "MobileAnalytics";

    SessionClient() {
    }

    public void pauseSession() {
        Log.d(TAG, "session paused");
    }

    public void resumeSession() {
        Log.d(TAG, "session resumed");
    }
}
