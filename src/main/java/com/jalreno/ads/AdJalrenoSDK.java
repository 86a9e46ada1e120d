/*
 * Static facade over one shared AdSdkCore held in instance. initialize creates that core once, and
 * later calls only rebind and resume the activity. The show, request and embed calls first check
 * availability flags, which read false until the core exists. They then either start
 * AdJalrenoActivity with an integer "type" extra (1 video, 2 interstitial, 3 offerwall), the
 * current orientation and an optional close Runnable, or they delegate to the video manager, the
 * notification scheduler or the offerwall views. Public calls that depend on Helpers.isAdsEnabled
 * run directly when it returns true; otherwise they are wrapped in a task object and handed to
 * Helpers.runAsync.
 */
package com.jalreno.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.ListView;

import java.util.Locale;
import java.util.Random;

// Static entry point of the SDK
public class AdJalrenoSDK {

    static final String logTag = "AdJalreno SDK";
    /**
     * Null until the first initialize call; the availability getters, isPaused, setPaused and
     * getActivity treat null as "not available" instead of dereferencing it.
     */
    static AdSdkCore instance;

    /**
     * Returns null before initialization, so launch paths that call getActivity() several times
     * depend on the core already existing.
     */
    static Activity getActivity() {
        return instance == null ? null : instance.activity;
    }

    /**
     * Null or empty titles fall back to "recommended apps", and the result is upper-cased with the
     * default locale, so "" becomes "RECOMMENDED APPS" and "Top picks" becomes "TOP PICKS" (in
     * most locales).
     */
    private static String formatTitle(String title) {
        if (title == null || title.isEmpty())
            title = "recommended apps";
        return title.toUpperCase(Locale.getDefault());
    }

    /**
     * Used when persistent mode is switched on. areVideosAvailable is false for a null instance,
     * so the later instance dereference is reached only after initialization. An already ready
     * video is not requested again, and the request carries no listener.
     */
    private static void requestVideoWithoutEvents() {
        if(!AdJalrenoSDK.areVideosAvailable()) {
            Helpers.log(Log.DEBUG, "Video is disabled");
            return;
        }
        if(instance.videoManager.isReady())
            return;
        instance.videoManager.request(getActivity(), null);
    }

    static void showDeferredOfferwall(ListView view) {
        showOfferwallInView(view);
    }

    static void requestDeferredVideo(IVideoStateEvents events) {
        requestVideoWithEvents(events);
    }

    /**
     * Reports the instance's paused flag; false before initialization.
     */
    static boolean isPaused() {
        // Before initialization there is no stored flag, so an unset SDK reports not paused.
        return instance == null ? false : instance.paused;
    }

    /**
     * The gates run in a fixed order: Helpers.canShowInterstitial, then both the core flag and
     * InterstitialWebView's local switch (set by enableInterstitials), then readiness. The logged
     * error tells "disabled" apart from "not ready".
     */
    private static boolean showInterstitialInternal(Runnable onClose) {
        if(!Helpers.canShowInterstitial(getActivity(), "showInterstitial"))
            return false;
        String error = "Interstitials are disabled";
        if(AdJalrenoSDK.areInterstitialsAvailable() && InterstitialWebView.isEnabled()) {
            if(instance.interstitialManager.isReady()) {
                // adShowing and the static pendingAction slot are filled before startActivity. A
                // later launch overwrites an earlier callback still in the slot.
                AdSdkCore.adShowing = true;
                AdJalrenoActivity.pendingAction = onClose;
                Intent intent = new Intent(getActivity(), AdJalrenoActivity.class);
                // Type 2 selects the interstitial in AdJalrenoActivity; the video path uses 1 and
                // the offerwall path uses 3.
                intent.putExtra("type", 2);
                intent.putExtra("orientation", getActivity().getResources().getConfiguration().orientation);
                getActivity().startActivity(intent);
                return true;
            }
            else
                error = "Interstitial is not ready";
        }
        Helpers.log(Log.DEBUG, error);
        return false;
    }

    /**
     * Unlike the video and interstitial paths, there is no readiness check, so the offerwall
     * launches whenever the gate and the availability flag pass.
     */
    private static boolean showOfferwallInternal(String title, Runnable onClose) {
        if(!Helpers.canShowInterstitial(getActivity(), "showOfferwall"))
            return false;
        if(!AdJalrenoSDK.areOfferwallsAvailable()) {
            Helpers.log(Log.DEBUG, "Offerwall is disabled");
            return false;
        }
        AdSdkCore.adShowing = true;
        // The title is formatted here, so showOfferwall() with "" shows "RECOMMENDED APPS".
        title = formatTitle(title);
        AdJalrenoActivity.pendingAction = onClose;
        Intent intent = new Intent(getActivity(), AdJalrenoActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("orientation", getActivity().getResources().getConfiguration().orientation);
        intent.putExtra("title", title);
        getActivity().startActivity(intent);
        return true;
    }

    // public members

    public static boolean areBannersAvailable() { return instance == null ? false : instance.bannersEnabled; }
    @SuppressWarnings("WeakerAccess")
    public static boolean areInterstitialsAvailable() { return instance == null ? false : instance.interstitialsEnabled; }
    public static boolean areNotificationsAvailable() { return instance == null ? false : instance.notificationsEnabled; }
    public static boolean areOfferwallsAvailable() { return instance == null ? false : instance.offerwallsEnabled; }
    public static boolean areVideosAvailable() { return instance == null ? false : instance.videosEnabled; }

    /**
     * Needs an initialized SDK with a live activity. instance.appId is passed
     * alongside the caller's values.
     */
    static void scheduleNotification(int interval, int start, int jobInterval, long timeout, boolean once, int id) {
        if(!areNotificationsAvailable()) {
            Helpers.log(Log.DEBUG, "Notifications are disabled");
            return;
        }
        // A new scheduler is built per call and given the application context instead of the
        // activity, together with instance.appId from the core.
        NotificationScheduler scheduler = new NotificationScheduler();
        scheduler.scheduleAlarmInBackground(getActivity().getApplicationContext(), id, interval, start, jobInterval, timeout, instance.appId, once, true);
    }

    /**
     * The per-activity duplicate check runs before the availability check, so a second embed logs
     * an error even when offerwalls are disabled. instance is dereferenced directly, so the SDK
     * must be initialized.
     */
    static void embedOfferwall(Activity activity, String title, boolean animated) {
        if(instance.hasActivity(activity)) {
            Helpers.log(Log.ERROR, "An embedding of multiple offerwalls into the same activity is not allowed");
            return;
        }
        if(!AdJalrenoSDK.areOfferwallsAvailable()) {
            Helpers.log(Log.DEBUG, "Offerwall is disabled");
            return;
        }
        instance.startViewWatcher(activity, title, animated);
    }

    /**
     * Returns silently when offerwalls are disabled. The OfferwallView is built with the SDK's
     * current activity, not the ListView's own context.
     */
    private static void showOfferwallInView(ListView offerwallView) {
        if(!AdJalrenoSDK.areOfferwallsAvailable())
            return;
        new OfferwallView(AdJalrenoSDK.getActivity(), offerwallView, true);
    }

    private static void requestVideoWithEvents(IVideoStateEvents eventObject) {
        // In persistent mode explicit requests are dropped, including their eventObject, because
        // the video manager is already requesting on its own.
        if(AdJalrenoSDK.isPersistentVideoRequestMode()) {
            Helpers.log(Log.DEBUG, "No need to call the 'requestVideo' method because it's already set in persistent mode. Use the 'showVideo' method instead");
            return;
        }
        // areVideosAvailable also returns false before initialization, which keeps the instance
        // dereference below reachable only when the core exists.
        if(!AdJalrenoSDK.areVideosAvailable()) {
            Helpers.log(Log.DEBUG, "Video is disabled");
            return;
        }
        instance.videoManager.request(AdJalrenoSDK.getActivity(), eventObject);
    }

    /**
     * A no-op before initialization, so a pause state set before initialize is lost.
     */
    static void setPaused(boolean state) {
        if(instance == null)
            return;
        instance.paused = state;
    }


    /**
     * Same gate-then-ready sequence as interstitials. The "not ready" message suggests calling
     * requestVideo only when persistent mode is off, since in that mode requests are automatic.
     */
    private static boolean showVideoInternal(Runnable onClose) {
        if(!Helpers.canShowInterstitial(getActivity(), "showVideo"))
            return false;
        if(areVideosAvailable()) {
            if (instance.videoManager.isReady()) {
                AdSdkCore.adShowing = true;
                AdJalrenoActivity.pendingAction = onClose;
                Intent intent = new Intent(getActivity(), AdJalrenoActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("orientation", getActivity().getResources().getConfiguration().orientation);
                getActivity().startActivity(intent);
                return true;
            } else {
                Helpers.log(Log.DEBUG, !instance.videoManager.isPersistentMode()
                        ? "Video is not ready. Did you call 'requestVideo' method?"
                        : "Video is not ready yet.");
                return false;
            }
        }
        Helpers.log(Log.DEBUG, "Video is disabled");
        return false;
    }


    /**
     * Shared by both setNotification overloads: it schedules immediately when ads are enabled,
     * otherwise the arguments are captured in a DelayedSdkCall run through Helpers.runAsync.
     */
    private static void scheduleNotificationOrQueue(int interval, int start, int jobInterval, long timeout, boolean once, int id) {
        if(Helpers.isAdsEnabled())
            scheduleNotification(interval, start, jobInterval, timeout, once, id);
        else
            Helpers.runAsync(new DelayedSdkCall(interval, start, jobInterval, timeout, once, id));
    }

    /**
     * The title arrives already formatted; when ads are not yet enabled, the call is queued as a
     * ShowAdTask with the same arguments.
     */
    private static void embedOfferwallOrQueue(Activity activity, String title, boolean animated) {
        if(Helpers.isAdsEnabled())
            embedOfferwall(activity, title, animated);
        else
            Helpers.runAsync(new ShowAdTask(activity, title, animated));
    }

    /**
     * instance is dereferenced without a null check. Enabling triggers an immediate listener-less
     * request; disabling only clears the mode and requests nothing.
     */
    static void applyPersistentVideoMode(boolean flag) {
        instance.videoManager.setPersistentMode(flag);
        if(flag)
            requestVideoWithoutEvents();
    }


    // public members

    // if true, the video can be closed before it ends
    public static boolean canSkipVideo() {
        return instance == null ? false : instance.skipVideo;
    }

    // cancel a notification manually
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void cancelNotification(Context context) {
        // The runtime check matches the TargetApi annotation: below API 16 it logs and returns
        // instead of calling newer APIs.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Helpers.log(Log.ERROR, "Notification ad unit requires Android version 16 and up");
            return;
        }
        // Cancels whichever notification id PrefsStore currently holds for this context.
        NotificationScheduler.cancelNotification(context, PrefsStore.getNotificationId(context));
    }

    // embed a hidden offerwall using the default title, without animation
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void embedHiddenOfferwall(Activity activity) {
        // formatTitle("") yields "RECOMMENDED APPS"; animation is off.
        embedOfferwallOrQueue(activity, formatTitle(""), false);
    }

    // embed a hidden offerwall using the specified animation flag and the default title
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void embedHiddenOfferwall(Activity activity, boolean animated) {
        embedOfferwallOrQueue(activity, formatTitle(""), animated);
    }

    // use animated and title parameters to embed a hidden offerwall
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void embedHiddenOfferwall(Activity activity, boolean animated, String title) {
        embedOfferwallOrQueue(activity, formatTitle(title), animated);
    }

    // enable/disable showing interstitials
    public static void enableInterstitials(boolean enabled) {
        InterstitialWebView.setEnabled(enabled);
        // The enabled flag is set even before initialization, so it takes effect later. Loading
        // starts only once the SDK is up and interstitials are enabled.
        if(enabled && Helpers.isSdkInitialized() && areInterstitialsAvailable())
            instance.interstitialManager.load(getActivity());
    }

    // set hidden embedded offerwall open/close state
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void hiddenOfferwallSetState(boolean open, boolean useAnimation) {
        // Checks run in this order: initialization, availability, then an existing embedded
        // wrapper.
        if(!Helpers.isSdkInitialized()) {
            Helpers.log(Log.ERROR, "hiddenOfferwallSetState: The SDK in not initialized");
            return;
        }
        if(!areOfferwallsAvailable())
            return;
        SlidingPanel wrapper = instance.currentWrapper;
        if(wrapper == null) {
            Helpers.log(Log.DEBUG, "Embedded offerwall is not initialized! Did you call 'embedHiddenOfferwall' method?");
            return;
        }
        // An open state that already matches the request returns early, so no animation replays.
        if(wrapper.open == open)
            return;
        wrapper.setOpenState(open, useAnimation);
    }

    // must be called in advance to initialize the SDK
    public static void initialize(Activity activity, boolean restart) {
        initialize(activity, restart, null);
    }

    public static void initialize(Activity activity, boolean restart, IInitSDKEvents eventObject) {
        // A repeat call does not rebuild the core: restart and eventObject are ignored, and only
        // the activity is swapped and resumed.
        if(instance != null) {
            Helpers.log(Log.INFO, "The SDK is already initialized");
            instance.setCurrentActivity(activity);
            instance.onResume(activity);
            return;
        }
        instance = new AdSdkCore(activity, restart, eventObject);
    }

    // custom BroadcastReceiver interceptor
    public static void interceptInstallReferrerIntent(IInstallReferrerReceiver receiverObject) {
        // A static slot that can be set before initialization; AppInstallTrackingReceiver forwards
        // each referrer broadcast to it after the SDK's own handling.
        AdSdkCore.referrerReceiver = receiverObject;
    }

    // indicates if sdk debug mode is enabled
    public static boolean isDebug() {
        // Reads the preference through getActivity(), which is null before initialization.
        return PrefsStore.isDebugMode(AdJalrenoSDK.getActivity());
    }

    // get hidden embedded offerwall open/close state
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isHiddenOfferwallOpened() {
        if(!Helpers.isSdkInitialized()) {
            Helpers.log(Log.ERROR, "isHiddenOfferwallOpened: The SDK in not initialized");
            return false;
        }
        if(!AdJalrenoSDK.areOfferwallsAvailable())
            return false;
        SlidingPanel wrapper = instance.currentWrapper;
        if(wrapper == null) {
            Helpers.log(Log.DEBUG, "Embedded offerwall is not initialized! Did you call 'embedHiddenOfferwall' method?");
            return false;
        }
        return wrapper.open;
    }

    public static boolean isPersistentVideoRequestMode() {
        return instance == null ? false : instance.videoManager.isPersistentMode();
    }

    // request a video asynchronously
    public static void requestVideo() { requestVideo(null); }

    // request a video asynchronously with listener object
    public static void requestVideo(IVideoStateEvents eventObject) {
        // A null eventObject is allowed and comes from requestVideo(); when ads are not enabled
        // the request is wrapped in a StateEventTask.
        if(Helpers.isAdsEnabled())
            requestVideoWithEvents(eventObject);
        else
            Helpers.runAsync(new StateEventTask(eventObject));
    }

    // schedule a push notification
    @TargetApi(Build.VERSION_CODES.M)
    public static void setNotification(int interval, int start, int jobInterval, long timeout, boolean once) {
        // This overload always uses notification id 0 and requires API 23, while the custom-id
        // overload needs only API 16.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Helpers.log(Log.ERROR, "Notification ad unit with default icon requires Android version 23 and up");
            return;
        }
        scheduleNotificationOrQueue(interval, start, jobInterval, timeout, once, 0);
    }

    // schedule a push notification with additional custom ID
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setNotification(int interval, int start, int jobInterval, long timeout, boolean once, int notificationId) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Helpers.log(Log.ERROR, "Notification ad unit requires Android version 16 and up");
            return;
        }
        scheduleNotificationOrQueue(interval, start, jobInterval, timeout, once, notificationId);
    }

    // keep the video requesting mode always enabled
    public static void setPersistentVideoRequestMode(boolean mode) {
        // When ads are not yet enabled, the mode change is deferred through a
        // PersistentVideoModeTask.
        if(Helpers.isAdsEnabled()) {
            applyPersistentVideoMode(mode);
        }
        else
            Helpers.runAsync(new PersistentVideoModeTask(mode));
    }

    public static boolean showInterstitial() {
        return showInterstitialInternal(null);
    }

    public static boolean showInterstitial(Runnable onClose) {
        return showInterstitialInternal(onClose);
    }

    public static void showOfferwall(ListView offerwallView) {
        if(Helpers.isAdsEnabled())
            showOfferwallInView(offerwallView);
        else
            Helpers.runAsync(new ListViewCallTask(offerwallView));
    }

    public static boolean showOfferwall() {
        return showOfferwallInternal("", null);
    }

    public static boolean showOfferwall(String title) {
        return showOfferwallInternal(title, null);
    }

    public static boolean showOfferwall(String title, Runnable onClose) {
        return showOfferwallInternal(title, onClose);
    }

    // show a video, an interstitial or an offerwall, trying them in random order
    public static boolean showRandomInterstitialAd(String title, Runnable onClose) {
        // nextInt(3) gives 0, 1 or 2. 0 tries video, interstitial, offerwall; 1 tries
        // interstitial, video, offerwall; 2 tries offerwall, interstitial, video. Each attempt
        // gets the same onClose, and the first success returns true. Because the offerwall has no
        // readiness check, order 2 shows it whenever offerwalls pass the gates.
        Random rand = new Random();
        int order = rand.nextInt(3);
        boolean result;
        switch (order) {
            case 0:
                result = showVideoInternal(onClose);
                if(!result)
                    result = showInterstitialInternal(onClose);
                if(!result)
                    result = showOfferwallInternal(title, onClose);
                return result;
            case 1:
                result = showInterstitialInternal(onClose);
                if(!result)
                    result = showVideoInternal(onClose);
                if(!result)
                    result = showOfferwallInternal(title, onClose);
                return result;
            default:
                result = showOfferwallInternal(title, onClose);
                if(!result)
                    result = showInterstitialInternal(onClose);
                if(!result)
                    result = showVideoInternal(onClose);
                return result;
        }
    }

    public static boolean showVideo() {
        return showVideoInternal(null);
    }

    public static boolean showVideo(Runnable onClose) {
        return showVideoInternal(onClose);
    }
}
