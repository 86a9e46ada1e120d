package com.jalreno.ads;

import static com.jalreno.ads.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import adserver.AdServer;

/** A11: an ad click, the install found by the sync job or the package receiver, the INSTALL_REFERRER broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {
    static final String ADV = "com.example.advertised.app1", ADV2 = "com.example.advertised.app2";
    AdServer server;
    Activity activity;
    JobScheduler jobs;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Installs a launchable user app. */
    static void install(Context context, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    void runJob(int jobId) {
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
        assertFalse(Robolectric.buildService(AppInstallTrackingJobService.class).create().get().onStartJob(params));
    }

    Map<String, String> awaitInstall(int count) {
        assertTrue(await(() -> server.installs.size() >= count, 10000));
        await(() -> false, 300);
        assertEquals(count, server.installs.size());
        return server.installs.get(count - 1);
    }

    @Test
    public void aClickOpensTheStoreAndTheInstallIsReportedOnce() throws Exception {
        SdkTestSupport.initialize(activity);
        AdSdkCore.trackInstall(activity, "B", ADV, "market://details?id=" + ADV);
        String[] click = PrefsStore.findClickRecord(activity, ADV);
        String date = click[1];
        JobInfo job = jobs.getPendingJob(Helpers.SYNC_JOB_ID);
        assertEquals(AppInstallTrackingJobService.class.getName(), job.getService().getClassName());
        assertEquals(60000L, job.getMinLatencyMillis());
        assertFalse(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ADV + "&referrer=utm_source%3D" + activity.getPackageName()
                + "%26utm_medium%3Dadnolesh_sdk%26anid%3Dadnolesh%26date%3D" + date, store.getDataString());
        assertNotNull(server.await("click", 5000));
        Map<String, String> reported = server.clicks.get(0);
        assertEquals(ADV, reported.get("package"));
        assertEquals(activity.getPackageName(), reported.get("publisher"));
        assertEquals("B", reported.get("adType"));
        assertEquals(date, reported.get("date"));

        // the sync job finds the new app, reports it once and, with no clicks left, is done
        install(activity, ADV);
        runJob(Helpers.SYNC_JOB_ID);
        Map<String, String> installed = awaitInstall(1);
        assertEquals(ADV, installed.get("package"));
        assertEquals(activity.getPackageName(), installed.get("publisher"));
        assertEquals(date, installed.get("date"));
        assertEquals("adnolesh", installed.get("network"));
        assertNull(PrefsStore.findClickRecord(activity, ADV));
        assertTrue(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        runJob(Helpers.SYNC_JOB_ID);
        awaitInstall(1);

        // the tracking service's package receiver reports an install as it happens, then the service stops
        AdSdkCore.trackInstall(activity, "O", ADV2, "market://details?id=" + ADV2);
        ServiceController<AppInstallTrackingService> service = Robolectric.buildService(AppInstallTrackingService.class,
                new Intent().putExtra("JOB_ID", Helpers.SYNC_JOB_ID)).create().startCommand(0, 1);
        install(activity, ADV2);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ADV2)));
        assertEquals(ADV2, awaitInstall(2).get("package"));
        new DelayedRunTask(Helpers.SYNC_JOB_ID, activity, new StopServiceRunnable(service.get())).run();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void theReferrerBroadcastIsReportedRetriedOfflineAndIntercepted() throws Exception {
        List<Intent> intercepted = new ArrayList<>();
        AdJalrenoSDK.interceptInstallReferrerIntent((context, intent) -> intercepted.add(intent));
        String referrer = "utm_source%3Dcom.example.publisher%26utm_medium%3Dadnolesh_sdk%26anid%3Dadnolesh"
                + "%26date%3D2026-01-02%2003%3A04%3A05";
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .setClassName(activity, AppInstallTrackingReceiver.class.getName()).putExtra("referrer", referrer);
        activity.sendBroadcast(broadcast);
        Map<String, String> installed = awaitInstall(1);
        assertEquals(activity.getPackageName(), installed.get("package"));
        assertEquals("com.example.publisher", installed.get("publisher"));
        assertEquals("2026-01-02 03:04:05", installed.get("date"));
        assertEquals("adnolesh", installed.get("network"));
        assertEquals("utm_source=com.example.publisher&utm_medium=adnolesh_sdk&anid=adnolesh&date=2026-01-02 03:04:05",
                installed.get("referrer"));
        assertTrue(Helpers.isJobDue(activity, Helpers.REFERRER_JOB_ID));
        assertEquals(1, intercepted.size());

        // offline: stored, and the referrer job reports it once the network is back
        BannerTest.online(activity, false);
        activity.sendBroadcast(broadcast.putExtra("referrer", "utm_source=com.example.other&odd=a=b"));
        awaitInstall(1);
        assertEquals("utm_source=com.example.other&odd=a=b", PrefsStore.getInstallReferrer(activity));
        assertFalse(Helpers.isJobDue(activity, Helpers.REFERRER_JOB_ID));
        assertNotNull(jobs.getPendingJob(Helpers.REFERRER_JOB_ID));
        assertEquals(2, intercepted.size());
        BannerTest.online(activity, true);
        runJob(Helpers.REFERRER_JOB_ID);
        installed = awaitInstall(2);
        assertEquals("com.example.other", installed.get("publisher"));
        assertFalse(installed.containsKey("date") || installed.containsKey("network"));
        assertTrue(Helpers.isJobDue(activity, Helpers.REFERRER_JOB_ID));

        // another action, or no referrer: only the interceptor sees it
        activity.sendBroadcast(new Intent("other").setClassName(activity, AppInstallTrackingReceiver.class.getName())
                .putExtra("referrer", "utm_source=x"));
        Intent bare = new Intent(broadcast);
        bare.removeExtra("referrer");
        activity.sendBroadcast(bare);
        awaitInstall(2);
        assertEquals(4, intercepted.size());
        assertEquals("utm_source=com.example.other&odd=a=b", PrefsStore.getInstallReferrer(activity));
    }

    @Test
    public void theSyncWindowKillFlagsAndClickRecords() throws Exception {
        // one record per package: a new click replaces the older one
        PrefsStore.addClick(activity, ADV, "2026-01-01 10:00:00");
        PrefsStore.addClick(activity, ADV2, "2026-01-01 11:00:00");
        PrefsStore.addClick(activity, ADV, "2026-01-01 12:00:00");
        assertEquals(2, PrefsStore.getClickData(activity).length());
        assertArrayEquals(new String[]{ADV, "2026-01-01 12:00:00"}, PrefsStore.findClickRecord(activity, ADV));
        // reporting one of two keeps the sync job alive; the last one ends it
        Helpers.scheduleJob(activity, Helpers.SYNC_JOB_ID);
        Helpers.handlePackageAdded(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ADV)));
        assertEquals("2026-01-01 12:00:00", awaitInstall(1).get("date"));
        assertFalse(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        Helpers.handlePackageAdded(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.not.clicked")));
        awaitInstall(1);
        Helpers.handlePackageAdded(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ADV2)));
        awaitInstall(2);
        assertTrue(PrefsStore.isClickDataEmpty(activity));
        assertTrue(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        // a new click opens a new 75 minute window
        Helpers.scheduleJob(activity, Helpers.SYNC_JOB_ID);
        assertFalse(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".com.jalreno.ads.", 0);
        prefs.edit().putString("service_start_time", "" + (System.currentTimeMillis() - 74 * 60000)).commit();
        assertFalse(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        prefs.edit().putString("service_start_time", "" + (System.currentTimeMillis() - 76 * 60000)).commit();
        assertTrue(Helpers.isJobDue(activity, Helpers.SYNC_JOB_ID));
        // the referrer job ends only by its own flag
        Helpers.scheduleJob(activity, Helpers.REFERRER_JOB_ID);
        assertFalse(Helpers.isJobDue(activity, Helpers.REFERRER_JOB_ID));
        PrefsStore.setKillServiceGp(activity, true);
        assertTrue(Helpers.isJobDue(activity, Helpers.REFERRER_JOB_ID));
    }
}
