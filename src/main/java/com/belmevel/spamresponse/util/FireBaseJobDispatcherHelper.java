/*
 * Schedules recurring background runs of MyFCMJobService, either through Firebase JobDispatcher
 * backed by Google Play services or through the platform JobScheduler. The context and dispatcher
 * live in static fields that only getInstance fills, so getInstance must run before scheduleJob,
 * cancelJob or scheduleJobScheduler. Scheduling failures are caught, printed and passed to
 * CustomLoggerUtility rather than thrown.
 */
package com.belmevel.spamresponse.util;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.belmevel.spamresponse.R;
import com.belmevel.spamresponse.service.MyFCMJobService;

/**
 * This class filters and handles the logic needs to be schedule a job for the application.
 */
public class FireBaseJobDispatcherHelper {

    private static final String TAG = FireBaseJobDispatcherHelper.class.getSimpleName();

    /**
     * Only the first context passed to getInstance is kept; later calls with another context leave
     * it unchanged.
     */
    private static Context mContext = null;
    private static FirebaseJobDispatcher mDispatcher = null;


    private static final FireBaseJobDispatcherHelper ourInstance = new FireBaseJobDispatcherHelper();

    public static FireBaseJobDispatcherHelper getInstance(Context context) {

        if (mContext == null) {
            mContext = context;
        }

        if (mDispatcher == null) {
            mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));
        }

        return ourInstance;
    }

    private FireBaseJobDispatcherHelper() {
    }

    public void scheduleJob() {
        try {
            // A recurring job kept across reboots, started 60 to 120 seconds into each window and
            // only when some network is available; setReplaceCurrent lets a repeated call replace
            // the job with the same tag instead of adding a second one.
            Job job = mDispatcher.newJobBuilder()
                    .setService(MyFCMJobService.class)
                    .setTag(mContext.getString(R.string.job_dispatcher_tag))
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(60, 120))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .setConstraints(Constraint.ON_ANY_NETWORK).build();

            // mustSchedule throws when the dispatcher refuses the job, so failures land in the
            // catch below instead of coming back as a result code.
            mDispatcher.mustSchedule(job);
        }catch (Exception e){
            e.printStackTrace();
            CustomLoggerUtility.log(mContext,TAG,Log.getStackTraceString(e));
        }

    }

    public void cancelJob(String userTag) {
        // The tag must equal the job_dispatcher_tag string used in scheduleJob to cancel that job;
        // unlike the scheduling methods, exceptions here reach the caller.
        mDispatcher.cancel(userTag);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void scheduleJobScheduler() {
        try {
            ComponentName componentName = new ComponentName(mContext, MyFCMJobService.class);
            // The job id is fixed at 0, so each call replaces any JobScheduler job already
            // scheduled under that id.
            JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
            // 900000 ms is 15 minutes, the smallest period JobScheduler allows. A periodic job
            // takes no minimum latency or deadline; build() refuses them.
            builder.setPeriodic(900000L);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobScheduler jobScheduler = mContext.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            CustomLoggerUtility.log(mContext,TAG,Log.getStackTraceString(e));
        }


    }
}
