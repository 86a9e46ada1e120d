/*
 * Process-wide SDK state kept in statics plus one instance. The constructor installs itself as
 * instance, then sends the init request at once or polls every second until the network is up.
 * handleInitResponse checks the answer; applySettings stores the unit switches and prefs and
 * broadcasts ACTION_INITIALIZED under the receivers lock so queued calls run. A rejected answer
 * unregisters those receivers instead. Activities report resumes and switches through onResume and
 * setCurrentActivity, and click and install reports go out as async POSTs to paths under the
 * manifest API URL.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the SDK: the current activity, the unit switches from the server, the ad managers and
 * the receivers of calls queued until initialization.
 */
class AdSdkCore {
    /**
     * Set when the core is created; initializedInstance is set only once the init answer is
     * accepted.
     */
    static AdSdkCore instance;
    static AdSdkCore initializedInstance;
    /**
     * Non-null while an SDK session exists.
     */
    static Object session;
    /**
     * True once settings were applied. Queued calls run then.
     */
    static boolean initialized;
    /**
     * Set by unregisterReceivers; queued calls are dropped from then on.
     */
    static boolean receiversUnregistered;
    /**
     * True while an ad activity is on screen.
     */
    static boolean adShowing;
    /**
     * Cleared by a tracked click, set again on resume and when an ad is shown.
     */
    static boolean redirectAllowed = true;
    /**
     * Sent as API-TOKEN with GET requests and web view loads.
     */
    static String deviceId;
    static IInstallReferrerReceiver referrerReceiver;
    /**
     * Threads of runAsync wait on this until the core exists.
     */
    static final Object waitLock = new Object();

    /**
     * The SDK's current activity, replaced by setCurrentActivity (an ad activity while one is
     * shown) and used as the context of requests.
     */
    Activity activity;
    /**
     * Set while the SDK is paused (AdJalrenoSDK.isPaused/setPaused).
     */
    boolean paused;
    /**
     * Unit switches from the init answer; all false until applySettings runs.
     */
    boolean bannersEnabled;
    boolean interstitialsEnabled;
    boolean notificationsEnabled;
    boolean offerwallsEnabled;
    boolean videosEnabled;
    boolean skipVideo;
    /**
     * The "id" of the init answer; sent with notification requests.
     */
    int appId;
    /**
     * With restart set, a later initialize call refreshes the settings from the server.
     */
    final boolean restart;
    /**
     * The listener of the first initialize call; told how init ends.
     */
    final IInitSDKEvents listener;
    /**
     * True once the init request was sent.
     */
    boolean initSent;
    /**
     * Created with the core, so AdJalrenoActivity reaches them through instance.
     */
    VideoInterstitial videoManager;
    InterstitialWebView interstitialManager;
    SlidingPanel currentWrapper;
    /**
     * One SlidingPanel per activity it was embedded in; setCurrentActivity picks from this list.
     */
    List<SlidingPanel> activityWrappers = new ArrayList<SlidingPanel>();
    /**
     * The last offers answer, reused by OfferwallAdapter.
     */
    JSONArray offers;
    /**
     * Tied to the main looper, so tasks posted here run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized, since InitReceiver removes itself on the main thread while other threads add.
     */
    List<BroadcastReceiver> receivers = Collections.synchronizedList(new ArrayList<BroadcastReceiver>());
    /**
     * One watcher per embedHiddenOfferwall call.
     */
    List<ViewVisibilityTask> viewWatchers = new ArrayList<ViewVisibilityTask>();
    /**
     * At most one timer, because startPolling stops the old one first.
     */
    private Timer pollTimer;

    AdSdkCore(Activity activity, boolean restart, IInitSDKEvents listener) {
        this.activity = activity;
        this.restart = restart;
        this.listener = listener;
        // deviceId is static, so creating a new core replaces the token for every later request.
        deviceId = Helpers.getApiToken(activity);
        videoManager = new VideoInterstitial();
        interstitialManager = new InterstitialWebView();
        // The statics are set before the request goes out, so response handlers and waiting
        // threads find the core.
        instance = this;
        AdJalrenoSDK.instance = this;
        session = this;
        // Wakes runAsync threads waiting for a core.
        wakeWaiters();
        // Offline, init waits for the network, checked every second.
        if (Utils.isNetworkAvailable(activity)) {
            init(listener);
        } else {
            // InitSdkTask gets the same listener, so init reports to it once the network is up.
            startPolling(new InitSdkTask(this, listener));
        }
    }

    /**
     * Reads the meta-data com.jalreno.ads.API_URL of the manifest, the base of every request.
     */
    static String getApiUrl() {
        // Requires an existing core: instance must be non-null.
        return getApiUrl(instance.activity);
    }

    static String getApiUrl(Context context) {
        String apiUrl = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Null when the manifest has no meta-data or no such key.
            if (bundle != null) {
                apiUrl = bundle.getString("com.jalreno.ads.API_URL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiUrl;
    }

    /**
     * An ad click: the click is stored for install tracking, the sync job is started, the click is
     * reported and the store opens with the referrer.
     */
    static void trackInstall(Context context, String adType, String packageName, String url) {
        // The same date string goes into the stored click, the click report and the store
        // referrer.
        String date = Helpers.formatDate(null);
        PrefsStore.addClick(context, packageName, date);
        // Scheduled after the click has been saved.
        Helpers.scheduleJob(context, Helpers.SYNC_JOB_ID);
        // The handler is null, so the answer is not read.
        new HttpRequester().postAsync(context, getApiUrl(context) + "click", null,
                Helpers.withDefaultParams(context,
                        new StringPair("package", packageName),
                        new StringPair("publisher", context.getPackageName()),
                        new StringPair("adType", adType),
                        new StringPair("date", date)));
        // The store URL gets referrer parameters carrying the click date appended.
        Helpers.openUrl(context, url + Helpers.buildReferrerParams(context, "adnolesh_sdk", date));
    }

    /**
     * Reports an install; null values are left out of the request.
     */
    static void registerAppInstall(Context context, String installedPackage, String publisherPackage,
                                   String date, String network, String referrer) {
        new HttpRequester().postAsync(context, getApiUrl(context) + "install", null,
                Helpers.withDefaultParams(context,
                        new StringPair("package", installedPackage),
                        new StringPair("publisher", publisherPackage),
                        new StringPair("date", date),
                        new StringPair("network", network),
                        new StringPair("referrer", referrer)));
    }

    void init(IInitSDKEvents listener) {
        // Set before the request, so onResume does not start polling for a second init.
        initSent = true;
        new HttpRequester().postAsync(activity, getApiUrl(activity) + "init",
                new InitResponseHandler(this, listener),
                Helpers.withDefaultParams(activity, new StringPair("package", activity.getPackageName())));
    }

    /**
     * Fetches the settings again; onResume calls it in restart mode, directly or through
     * SettingsFetchTask.
     */
    void fetchRemoteSettings() {
        new HttpRequester().postAsync(activity, getApiUrl(activity) + "settings",
                new SettingsResponseHandler(this),
                Helpers.withDefaultParams(activity, new StringPair("package", activity.getPackageName())));
    }

    /**
     * Rejects a 401 or an empty answer: logged, receivers unregistered, the listener told.
     */
    boolean handleInitResponse(String content, int statusCode, IInitSDKEvents listener) {
        String error = null;
        // The empty check comes first: an empty 401 answer reports "Empty response".
        if (content == null || content.isEmpty()) {
            error = "Empty response";
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // When the body parses, its "error" field replaces this default; otherwise
            // "Unauthorized" stays.
            error = "Unauthorized";
            try {
                error = new JSONObject(content).getString("error");
            } catch (JSONException e) {
                // not a JSON answer, the status is reported
            }
        }
        // Only empty bodies and 401 are rejected here; for example a 500 with a body returns true.
        if (error == null) {
            return true;
        }
        Helpers.log(Log.ERROR, error);
        unregisterReceivers();
        if (listener != null) {
            listener.onError(error);
        }
        return false;
    }

    /**
     * Every key is required: a missing one throws JSONException before initialized is set, leaving
     * the core uninitialized.
     */
    void applySettings(JSONObject response) throws JSONException {
        bannersEnabled = response.getBoolean("bannersEnabled");
        interstitialsEnabled = response.getBoolean("interstitialsEnabled");
        offerwallsEnabled = response.getBoolean("offerwallsEnabled");
        videosEnabled = response.getBoolean("videosEnabled");
        notificationsEnabled = response.getBoolean("notificationsEnabled");
        skipVideo = response.getBoolean("skipVideo");
        // These three values are kept in PrefsStore rather than in fields.
        PrefsStore.setDebugMode(activity, response.getBoolean("debug"));
        PrefsStore.setPrivateApp(activity, response.getBoolean("privateApp"));
        PrefsStore.setInstalledAppIds(activity, response.getString("installedAppIds"));
        // Under the receivers lock, so a queued call either is registered before the broadcast or
        // sees initialized and runs at once.
        synchronized (receivers) {
            initialized = true;
            Context context = activity.getApplicationContext();
            // setPackage limits delivery of the broadcast to this app.
            context.sendBroadcast(new Intent(InitReceiver.ACTION_INITIALIZED).setPackage(context.getPackageName()));
        }
        if (interstitialsEnabled && InterstitialWebView.isEnabled()) {
            // Posted to the main-thread handler instead of run on the caller's thread.
            handler.post(new InterstitialLoadTask(this));
        }
    }

    void unregisterReceivers() {
        synchronized (receivers) {
            // Set under the same lock that applySettings holds, so a call queued after this sees
            // it and is dropped.
            receiversUnregistered = true;
            Context context = activity.getApplicationContext();
            for (BroadcastReceiver receiver : receivers) {
                Helpers.unregisterSafely(context, receiver);
            }
            receivers.clear();
        }
        // Any pending init or settings poll stops too.
        stopPolling();
        // Waiting threads wake and see the unregistered state.
        wakeWaiters();
    }

    /**
     * Runs the task once the network is up, checked every second.
     */
    void startPolling(Callable task) {
        stopPolling();
        pollTimer = new Timer();
        // Delay 0 runs the first check at once, then every 1000 ms.
        pollTimer.scheduleAtFixedRate(new CallWhenOnlineTask(this, task), 0, 1000);
    }

    void stopPolling() {
        Helpers.stopTimer(pollTimer);
        pollTimer = null;
    }

    void wakeWaiters() {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * The wrapper embedded in the new activity, if any, becomes the current one.
     */
    void setCurrentActivity(Activity activity) {
        this.activity = activity;
        // Reset first, so with no match the current wrapper stays null; if several wrappers share
        // the activity, the last one wins.
        currentWrapper = null;
        for (SlidingPanel wrapper : activityWrappers) {
            if (wrapper.getActivity() == activity) {
                currentWrapper = wrapper;
            }
        }
    }

    void onResume(Activity activity) {
        // A return to the app allows one tracked click again.
        redirectAllowed = true;
        // The waiting for the network stopped with the activity before init was sent: wait again.
        if (!initSent) {
            startPolling(new InitSdkTask(this, listener));
            return;
        }
        // Without restart, or before init has finished, settings are not refreshed.
        if (!restart || !Helpers.isSdkInitialized()) {
            return;
        }
        if (Utils.isNetworkAvailable(activity)) {
            fetchRemoteSettings();
        } else {
            startPolling(new SettingsFetchTask(this));
        }
    }

    /**
     * True if an offerwall is embedded, or waiting to be embedded, in the activity.
     */
    boolean hasActivity(Activity activity) {
        for (ViewVisibilityTask watcher : viewWatchers) {
            if (watcher.activity == activity) {
                return true;
            }
        }
        return false;
    }

    /**
     * The offerwall is attached once the activity is the current one and has window focus.
     */
    void startViewWatcher(Activity activity, String title, boolean rightSide) {
        ViewVisibilityTask watcher = new ViewVisibilityTask(this, activity, title, rightSide);
        // Added before posting, so hasActivity already reports true while the watcher waits.
        viewWatchers.add(watcher);
        handler.post(watcher);
    }
}
