/*
 * Stand-in for Twitter Kit's TweetComposer (tweet-composer), which Maven Central does not serve.
 * Builder(...).text(...).show() opens the tweet web intent with the text, in the browser or any
 * app that handles it.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {

        private final Context mbrContext;
        private String mbrText = "";

        public Builder(Context context) {
            mbrContext = context;
        }

        public Builder text(String text) {
            mbrText = text;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(mbrText)));
            if (!(mbrContext instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mbrContext.startActivity(intent);
        }
    }
}
