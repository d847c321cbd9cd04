package com.belmevel.spamresponse.service;

import android.content.Intent;

import com.belmevel.spamresponse.receiver.BackgroundAlarmReceiver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job FireBaseJobDispatcherHelper schedules; it starts the upload service the same way the
 * background alarm does.
 */
public class MyFCMJobService extends JobService {

    /**
     * Runs on the main thread. sendBroadcast returns at once, so the job ends quickly.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        // BackgroundAlarmReceiver starts S3BucketFileSendBackgroundService unless it is running.
        sendBroadcast(new Intent(this, BackgroundAlarmReceiver.class));
        // The work goes on in that service, so this job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false: the job has already handed its work on, so there is nothing to reschedule.
        return false;
    }
}
