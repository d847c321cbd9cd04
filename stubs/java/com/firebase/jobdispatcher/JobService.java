/*
 * Stand-in for Firebase JobDispatcher's JobService, which Maven Central does not serve. The Play
 * services host that runs jobs is not rebuilt; starting the service runs its job instead, with the
 * tag taken from the intent extra "tag".
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Returns true while work is still going on after it returns.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Never called by this stub, unlike the real host.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A job that is done when onStartJob returns ends the service, as the host would.
        if (!onStartJob(new JobParameters(intent.getStringExtra("tag"))))
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
