/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver, which Maven Central does not serve. The
 * Play services scheduler is a host and is not rebuilt: the driver only keeps the scheduled jobs by
 * tag (a job with a known tag replaces the earlier one) and forgets a cancelled one.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;

public class GooglePlayDriver {

    private final HashMap<String, Job> mbrJobs = new HashMap<>();

    public GooglePlayDriver(Context context) {
    }

    synchronized void schedule(Job job) {
        mbrJobs.put(job.getTag(), job);
    }

    synchronized void cancel(String tag) {
        mbrJobs.remove(tag);
    }
}
