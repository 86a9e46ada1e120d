/*
 * Body of one JobService run. It skips a job that is already due, runs one pass through
 * DelayedRunTask.runJob, and schedules the job again until it is due.
 */
package com.jalreno.ads;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;

/**
 * The work of one run of AppInstallTrackingJobService. The job is one-shot, so it is scheduled
 * again while it is not yet due.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class JobTaskRunner implements Runnable {
    final JobParameters params;
    final Context context;

    JobTaskRunner(JobParameters params, Context context) {
        this.params = params;
        this.context = context;
    }

    @Override
    public void run() {
        int jobId = params.getJobId();
        // Already due: nothing runs and nothing is scheduled, which ends the chain.
        if (Helpers.isJobDue(context, jobId)) {
            return;
        }
        DelayedRunTask.runJob(context, jobId);
        // Checked again after the pass, so a job that became due meanwhile is not scheduled again.
        if (!Helpers.isJobDue(context, jobId)) {
            Helpers.scheduleJobService(context, jobId);
        }
    }
}
