/*
 * Each timer tick either ends a tracking job or runs one more pass of it. The pass logic in runJob
 * is shared with the JobService path through JobTaskRunner.
 */
package com.jalreno.ads;

import android.content.Context;

import java.util.TimerTask;

/**
 * One tick of a tracking job run by AppInstallTrackingService. Once the job is due its timer is
 * removed and target runs (it stops the service); until then the sync job checks for installed
 * apps and every other id checks the stored referrer.
 */
class DelayedRunTask extends TimerTask {
    final int jobId;
    final Context context;
    final Runnable target;

    DelayedRunTask(int jobId, Context context, Runnable target) {
        this.jobId = jobId;
        this.context = context;
        this.target = target;
    }

    @Override
    public void run() {
        if (Helpers.isJobDue(context, jobId)) {
            // The timer is cancelled before target runs, so no later tick can repeat the stop.
            Helpers.cancelTimer(jobId, true);
            target.run();
            return;
        }
        // Not due yet: one more pass runs, and the timer fires again on its next period.
        runJob(context, jobId);
    }

    /**
     * One run of a tracking job: the sync job reports installed apps, every other id is the
     * referrer job.
     */
    static void runJob(Context context, int jobId) {
        // runJob is static so JobTaskRunner can run the same pass without a timer or an instance.
        if (jobId == Helpers.SYNC_JOB_ID) {
            Helpers.reportInstalledApps(context);
        } else {
            Helpers.checkReferrer(context);
        }
    }
}
