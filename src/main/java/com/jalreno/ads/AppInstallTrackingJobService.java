/*
 * JobScheduler entry that hands each job to Helpers.runJobInBackground with the application
 * context. onStartJob returns false, meaning no work stays pending, and onStopJob's false asks for
 * no reschedule.
 */
package com.jalreno.ads;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppInstallTrackingJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Helpers.runJobInBackground(getApplicationContext(), params);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
