/*
 * Follows an ad click through to its install report against the stub AdServer.
 * AdSdkCore.trackInstall stores a click record, opens the store with a URL-encoded referrer and
 * schedules the sync job. The job service, the tracking service's package receiver or
 * Helpers.handlePackageAdded then match a new package to its record, post an install and drop the
 * record. AppInstallTrackingReceiver reports the INSTALL_REFERRER broadcast, or stores it while
 * offline for the referrer job to send. Helpers.isJobDue is read as each job's stop condition:
 * true once no clicks remain, the time window has passed or the kill flag is set.
 */
package com.jalreno.ads;

import static com.jalreno.ads.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import adserver.AdServer;

/** An ad click, the install found by the sync job or the package receiver, the INSTALL_REFERRER broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {
    static final String ADV = "com.example.advertised.app1", ADV2 = "com.example.advertised.app2";
    /**
     * Job ids from Helpers, used for scheduling, running and the due checks.
     */
    static final int SYNC = Helpers.SYNC_JOB_ID, REFERRER = Helpers.REFERRER_JOB_ID;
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
        // The main activity with a launcher filter is added next to the package itself.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    void runJob(int jobId) {
        // Only the job id matters to these runs; onStartJob must return false, and the report
        // reaches the server asynchronously, hence awaitInstall.
        JobParameters params = new JobParameters(null, null, jobId, null, null, null, 0, false, false, false, null, null, null);
        assertFalse(Robolectric.buildService(AppInstallTrackingJobService.class).create().get().onStartJob(params));
    }

    Map<String, String> awaitInstall(int count) {
        await(() -> server.installs.size() >= count, 10000);
        // A further 300 ms with a condition that never holds gives a duplicate report time to
        // arrive and fail the exact count.
        await(() -> false, 300);
        assertEquals(count, server.installs.size());
        return server.installs.get(count - 1);
    }

    Intent packageAdded(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    @Test
    public void aClickOpensTheStoreAndTheInstallIsReportedOnce() throws Exception {
        SdkTestSupport.initialize(activity);
        AdSdkCore.trackInstall(activity, "B", ADV, "market://details?id=" + ADV);
        // The record's second field is the click date, which the referrer and the click report
        // both carry.
        String date = PrefsStore.findClickRecord(activity, ADV)[1];
        JobInfo job = jobs.getPendingJob(SYNC);
        assertEquals(AppInstallTrackingJobService.class.getName(), job.getService().getClassName());
        // The referrer is URL-encoded inside the store link: '=' is %3D and '&' is %26.
        assertEquals("market://details?id=" + ADV + "&referrer=utm_source%3D" + activity.getPackageName()
                        + "%26utm_medium%3Dadnolesh_sdk%26anid%3Dadnolesh%26date%3D" + date,
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(server.await("click", 5000));
        assertEquals(Arrays.asList(ADV, activity.getPackageName(), "B", date), Arrays.asList(server.clicks.get(0).get("package"),
                server.clicks.get(0).get("publisher"), server.clicks.get(0).get("adType"), server.clicks.get(0).get("date")));

        // the sync job finds the new app and reports it once; no clicks left, it is done
        install(activity, ADV);
        runJob(SYNC);
        Map<String, String> installed = awaitInstall(1);
        assertEquals(Arrays.asList(ADV, activity.getPackageName(), date, "adnolesh"), Arrays.asList(installed.get("package"),
                installed.get("publisher"), installed.get("date"), installed.get("network")));
        // After the report the record is gone and the job is due; a second run finds no click, so
        // the count stays at 1.
        assertNull(PrefsStore.findClickRecord(activity, ADV));
        assertTrue(Helpers.isJobDue(activity, SYNC));
        runJob(SYNC);
        awaitInstall(1);

        // the tracking service's package receiver reports an install as it happens; then the service stops
        AdSdkCore.trackInstall(activity, "O", ADV2, "market://details?id=" + ADV2);
        // Clearing the saved list lets the wait below see the service's first tick fill it.
        PrefsStore.setInstalledPackages(activity, "");
        ServiceController<AppInstallTrackingService> service = Robolectric.buildService(AppInstallTrackingService.class,
                new Intent().putExtra("JOB_ID", SYNC)).create().startCommand(0, 1);
        // its first tick, at once, takes the installed apps as they are
        assertTrue(await(() -> !PrefsStore.getInstalledPackages(activity).isEmpty(), 5000));
        install(activity, ADV2);
        // ACTION_PACKAGE_ADDED reaches the receiver the running service holds, and ADV2 has a
        // click record.
        activity.sendBroadcast(packageAdded(ADV2));
        assertEquals(ADV2, awaitInstall(2).get("package"));
        // Runs the delayed stop at once instead of waiting for its delay.
        new DelayedRunTask(SYNC, activity, new StopServiceRunnable(service.get())).run();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void theReferrerBroadcastIsReportedRetriedOfflineAndIntercepted() throws Exception {
        List<Intent> intercepted = new ArrayList<>();
        // The interceptor is called for every referrer broadcast, both online and offline.
        AdJalrenoSDK.interceptInstallReferrerIntent((context, intent) -> intercepted.add(intent));
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setClassName(activity, AppInstallTrackingReceiver.class.getName())
                .putExtra("referrer", "utm_source%3Dcom.example.pub%26utm_medium%3Dadnolesh_sdk%26anid%3Dadnolesh%26date%3D2026-01-02%2003%3A04");
        activity.sendBroadcast(broadcast);
        Map<String, String> installed = awaitInstall(1);
        assertEquals(Arrays.asList(activity.getPackageName(), "com.example.pub", "2026-01-02 03:04", "adnolesh",
                "utm_source=com.example.pub&utm_medium=adnolesh_sdk&anid=adnolesh&date=2026-01-02 03:04"), Arrays.asList(
                installed.get("package"), installed.get("publisher"), installed.get("date"), installed.get("network"), installed.get("referrer")));
        assertTrue(Helpers.isJobDue(activity, REFERRER));
        assertEquals(1, intercepted.size());

        // offline: stored, and the referrer job reports it once the network is back
        BannerTest.online(activity, false);
        // Offline, the plain referrer is stored rather than sent: the install count stays at 1,
        // the referrer job is scheduled and not yet due.
        activity.sendBroadcast(broadcast.putExtra("referrer", "utm_source=com.example.other&odd=a=b"));
        awaitInstall(1);
        assertFalse(Helpers.isJobDue(activity, REFERRER));
        assertNotNull(jobs.getPendingJob(REFERRER));
        assertEquals(2, intercepted.size());
        BannerTest.online(activity, true);
        runJob(REFERRER);
        installed = awaitInstall(2);
        assertEquals("com.example.other", installed.get("publisher"));
        // This referrer has no date or anid field, so the report omits date and network, and the
        // publisher comes from utm_source.
        assertFalse(installed.containsKey("date") || installed.containsKey("network"));
        assertTrue(Helpers.isJobDue(activity, REFERRER));
    }

    @Test
    public void theSyncWindowKillFlagsAndClickRecords() throws Exception {
        // one record per package: a new click replaces the older one, even an empty one or one holding the separator
        PrefsStore.addClick(activity, ADV, "a|b");
        PrefsStore.addClick(activity, ADV, "");
        PrefsStore.addClick(activity, ADV, "2026-01-01 10:00");
        PrefsStore.addClick(activity, ADV2, "2026-01-01 11:00");
        PrefsStore.addClick(activity, ADV, "2026-01-01 12:00");
        // Five adds over two packages leave two records, and for ADV the last click's date wins.
        assertEquals(2, PrefsStore.getClickData(activity).length());
        // reporting one of two keeps the sync job on; the last one ends it
        Helpers.scheduleJob(activity, SYNC);
        // Reporting ADV leaves ADV2's record, so the sync job is not yet due.
        Helpers.handlePackageAdded(activity, packageAdded(ADV));
        assertEquals("2026-01-01 12:00", awaitInstall(1).get("date"));
        assertFalse(Helpers.isJobDue(activity, SYNC));
        // A package with no click record is ignored.
        Helpers.handlePackageAdded(activity, packageAdded("com.not.clicked"));
        Helpers.handlePackageAdded(activity, packageAdded(ADV2));
        assertEquals(ADV2, awaitInstall(2).get("package"));
        assertTrue(Helpers.isJobDue(activity, SYNC));
        // a new click opens a new 75 minute window
        Helpers.scheduleJob(activity, SYNC);
        assertFalse(Helpers.isJobDue(activity, SYNC));
        // The prefs file and the service_start_time key hold the start of the sync window.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".com.jalreno.ads.", 0);
        // Moving the start back 76 minutes puts it past the 75 minute window, so the job is due.
        prefs.edit().putString("service_start_time", "" + (System.currentTimeMillis() - 76 * 60000)).commit();
        assertTrue(Helpers.isJobDue(activity, SYNC));
        // the referrer job ends by its own flag only
        Helpers.scheduleJob(activity, REFERRER);
        assertFalse(Helpers.isJobDue(activity, REFERRER));
        // Only the kill flag makes the referrer job due.
        PrefsStore.setKillServiceGp(activity, true);
        assertTrue(Helpers.isJobDue(activity, REFERRER));
    }
}
