/*
 * Stand-in for Amazon Mobile Analytics' event client, which Maven Central does not serve. Recorded
 * events stay in memory until submitEvents, which writes them to the log and forgets them.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;

public class EventClient {

    private static final String TAG = "MobileAnalytics";

    private final ArrayList<AnalyticsEvent> mbrEvents = new ArrayList<>();

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        mbrEvents.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : mbrEvents) {
            Log.i(TAG, "event " + event);
        }
        mbrEvents.clear();
    }
}
