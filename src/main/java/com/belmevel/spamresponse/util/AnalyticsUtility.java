/*
 * Sends screen views and events to two analytics services through one lazily built singleton. The
 * first getAnalyticsInstance call creates both clients from fixed ids, and later calls, with any
 * context, get that same object. trackScreen and trackEvent_GoogleAnalytics send a hit at once on
 * the Google tracker, while reportEvent only records on the Amazon event client.
 * getMobileAnalyticsManager hands out the manager so callers can reach it, for example to submit
 * recorded events.
 */
package com.belmevel.spamresponse.util;

import android.app.Activity;
import android.content.Context;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Process-wide holder of the Google Analytics tracker and the Amazon Mobile Analytics manager.
 */
public class AnalyticsUtility {

    // Made-up ids: no analytics account exists for this build.
    private static final String GA_TRACKING_ID = "UA-00000000-1";
    private static final String AWS_ANALYTICS_APP_ID = "00000000000000000000000000000000";
    private static final String AWS_IDENTITY_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";

    private static AnalyticsUtility mbrInstance;

    private final Tracker mbrTracker;
    private final MobileAnalyticsManager mbrMobileAnalyticsManager;

    private AnalyticsUtility(Context context) {
        mbrTracker = GoogleAnalytics.getInstance(context).newTracker(GA_TRACKING_ID);
        mbrMobileAnalyticsManager = MobileAnalyticsManager.getOrCreateInstance(context,
                AWS_ANALYTICS_APP_ID, AWS_IDENTITY_POOL_ID);
    }

    /**
     * Built from the application context of the first caller.
     */
    public static synchronized AnalyticsUtility getAnalyticsInstance(Context context) {
        // Synchronized, so two threads calling first at once still build only one instance.
        if (mbrInstance == null) {
            mbrInstance = new AnalyticsUtility(context.getApplicationContext());
        }
        return mbrInstance;
    }

    public void trackScreen(Activity activity, String screenName) {
        // The screen name stays set on the tracker, so hits sent afterwards carry it too until the
        // next trackScreen.
        mbrTracker.setScreenName(screenName);
        mbrTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent_GoogleAnalytics(String event, String category, String label) {
        // The event argument becomes the hit's action; category and label pass through unchanged.
        mbrTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event)
                .setLabel(label)
                .build());
    }

    /**
     * Records the event for Amazon Mobile Analytics; it is sent with the next submitEvents.
     */
    public void reportEvent(String event, String category, String label) {
        // The event is named by the event argument itself, with category and label stored under
        // the attribute names Category and Label.
        AnalyticsEvent analyticsEvent = mbrMobileAnalyticsManager.getEventClient().createEvent(event)
                .withAttribute("Category", category)
                .withAttribute("Label", label);
        mbrMobileAnalyticsManager.getEventClient().recordEvent(analyticsEvent);
    }

    public MobileAnalyticsManager getMobileAnalyticsManager() {
        return mbrMobileAnalyticsManager;
    }
}
