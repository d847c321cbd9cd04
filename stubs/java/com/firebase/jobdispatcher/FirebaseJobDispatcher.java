/*
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher, which Maven Central does not serve.
 * It hands jobs to the driver; the Play services scheduler behind the real driver is a host and is
 * not rebuilt.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver mbrDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mbrDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Never throws ScheduleFailedException, unlike the real dispatcher.
     */
    public void mustSchedule(Job job) {
        mbrDriver.schedule(job);
    }

    public void cancel(String tag) {
        mbrDriver.cancel(tag);
    }
}
