/*
 * Stand-in for Twitter Kit's Twitter (twitter-core), which Maven Central does not serve. The app
 * only calls initialize before it composes a tweet, and the tweet composer stand-in needs no
 * set-up, so it does nothing.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}
