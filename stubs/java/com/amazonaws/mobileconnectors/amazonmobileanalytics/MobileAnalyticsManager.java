/*
 * Stand-in for Amazon Mobile Analytics' MobileAnalyticsManager, which Maven Central does not serve.
 * The analytics service is not rebuilt: the event client keeps events in memory and submitEvents
 * hands them to the log.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {

    private static MobileAnalyticsManager sInstance;

    private final SessionClient mbrSessionClient = new SessionClient();
    private final EventClient mbrEventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    /**
     * One manager per process; the ids name the analytics app and the Cognito identity pool, which
     * the stand-in does not reach.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
                                                                          String identityPoolId) {
        // Arguments go unused; the real manager builds Cognito credentials from them.
        if (sInstance == null) {
            sInstance = new MobileAnalyticsManager();
        }
        return sInstance;
    }

    public SessionClient getSessionClient() {
        return mbrSessionClient;
    }

    public EventClient getEventClient() {
        return mbrEventClient;
    }
}
