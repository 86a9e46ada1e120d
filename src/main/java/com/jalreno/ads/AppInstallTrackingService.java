/*
 * A started, unbound service (onBind returns null) that drives background jobs by id. Only the
 * sync job id registers an InitReceiver, once, kept in installReceiver. Every start schedules
 * repeating work with a StopServiceRunnable for this service. onDestroy and onTaskRemoved both
 * reschedule jobs with the current receiver and clear the field; task removal first unregisters
 * the receiver. START_NOT_STICKY keeps the system from recreating the service after it is killed.
 */
package com.jalreno.ads;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

public class AppInstallTrackingService extends Service {

    private BroadcastReceiver installReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Helpers.rescheduleJobs(getApplicationContext(), installReceiver, true);
        installReceiver = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as 0.
        int jobId = intent.getIntExtra("JOB_ID", 0);
        // Only the sync job registers the package receiver, and only once while the field is null.
        if(jobId == Helpers.SYNC_JOB_ID && installReceiver == null) {
            installReceiver = new InitReceiver();
            Helpers.registerPackageReceiver(getApplicationContext(), installReceiver);
        }
        Helpers.scheduleRepeating(getApplicationContext(), jobId, new StopServiceRunnable(this));
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Helpers.unregisterSafely(getApplicationContext(), installReceiver);
        Helpers.rescheduleJobs(this, installReceiver, false);
        installReceiver = null;
        super.onTaskRemoved(rootIntent);
    }

}
