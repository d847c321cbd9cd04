/*
 * Stand-in for Firebase JobDispatcher's JobParameters, which Maven Central does not serve.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String mbrTag;

    JobParameters(String tag) {
        mbrTag = tag;
    }

    public String getTag() {
        return mbrTag;
    }
}
