/*
 * Shows the same kind of ad banner inside a preference screen, where the framework obtains the
 * view through onCreateView. The first onCreateView creates a BannerWebView that starts hidden and
 * 1 px high, then either calls load or defers to PreferenceCallable; later calls return the same
 * container. load sizes and reveals the container, adds a preloader when one can be created, and
 * may load static HTML for persistent banners. When banners are unavailable or paused, load
 * collapses the container and posts PreferenceReleaseTask through postLoad. startTimer schedules
 * BannerRefreshTask every second, and release stops the timer and destroys both WebViews.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

public class AdJalrenoBannerPreference extends Preference {
    /**
     * Banner height in dp, taller than the 70 dp used by AdJalrenoBanner.
     */
    static final int BANNER_HEIGHT_DP = 104;
    static final int TIMEOUT_SECONDS = 30;
    BannerWebView bannerContainer;
    VisibleWebView preloader;
    int countdown;
    boolean staticCardShown;
    Runnable hidePreloaderTask;
    Runnable onLoadTask;
    Timer refreshTimer;
    private boolean persistent = false;
    /**
     * Set to true by each load that gets past the disabled and paused checks.
     */
    boolean visibleTimerPending = false;

    public AdJalrenoBannerPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.bannerContainer = null;
        this.persistent = Helpers.isPersistent(attributeSet);
    }

    public AdJalrenoBannerPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bannerContainer = null;
        this.persistent = Helpers.isPersistent(attributeSet);
    }

    void notifyVisibility(boolean immediate) {
        // Posting runs BannerVisibilityTask on the container's UI thread; nothing happens once
        // release has cleared the container.
        WebView bannerWebView = this.bannerContainer;
        if (bannerWebView == null) {
            return;
        }
        bannerWebView.post(new BannerVisibilityTask(this, immediate));
    }

    final void release() {
        // Stops the timer first, then drops both callbacks and destroys both views, the container
        // with false and the preloader with true. Clearing bannerContainer makes isActivityGone
        // return true and lets the next onCreateView build a new container.
        Helpers.stopTimer(this.refreshTimer);
        this.refreshTimer = null;
        this.onLoadTask = null;
        this.hidePreloaderTask = null;
        Helpers.destroyWebView(this.preloader, true);
        Helpers.destroyWebView(this.bannerContainer, false);
        this.bannerContainer = null;
        this.preloader = null;
    }

    final boolean isActivityGone() {
        // A released or never-created container counts as gone, so the activity lookup only runs
        // while a container exists.
        if (this.bannerContainer == null) {
            return true;
        }
        Activity activity = Helpers.getActivity(getContext());
        return activity.isFinishing() || activity.isDestroyed();
    }

    @Override // android.preference.Preference
    public boolean isPersistent() {
        return this.persistent;
    }

    @Override // android.preference.Preference
    protected View onCreateView(ViewGroup viewGroup) {
        super.onCreateView(viewGroup);
        // In the layout editor a fixed 104 dp placeholder replaces the banner, and no SDK check is
        // made.
        if (viewGroup.isInEditMode()) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(BANNER_HEIGHT_DP)));
            textView.setText("AdJalreno Banner");
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
            textView.setBackgroundColor(Color.parseColor("#AACCFF"));
            return textView;
        } else if (AdSdkCore.instance != null) {
            try {
                // The container is built only once, so later view creations reuse the same banner
                // rather than loading it again.
                if (this.bannerContainer == null) {
                    this.bannerContainer = new BannerWebView(this, getContext().getApplicationContext());
                    // Starts hidden and 1 px high, and load makes it visible and sets the real
                    // height.
                    this.bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    this.bannerContainer.setVisibility(View.GONE);
                    if (isPersistent() || Helpers.isAdsEnabled()) {
                        load();
                    } else {
                        Helpers.runAsync(new PreferenceCallable(this));
                    }
                }
            } catch (Exception e) {
                // If construction throws, the error is logged and whatever container was assigned,
                // possibly null, is returned.
                Log.e(AdJalrenoSDK.logTag, "Error creating AdJalrenoBannerPreference", e);
            }
            return this.bannerContainer;
        } else {
            throw new RuntimeException("AdJalreno SDK must be initialized before using the AdJalrenoBannerPreference!");
        }
    }

    final void postLoad() {
        // Runs PreferenceReleaseTask later on the SDK handler rather than directly inside load.
        AdSdkCore.instance.handler.post(new PreferenceReleaseTask(this));
    }

    final void load() {
        if (this.bannerContainer == null) {
            return;
        }
        this.staticCardShown = false;
        // When banners are unavailable the container stays GONE at 1 px. The paused branch below
        // makes it visible first but still collapses it to 1 px. Both branches post
        // PreferenceReleaseTask.
        if (!isPersistent() && !AdJalrenoSDK.areBannersAvailable()) {
            this.bannerContainer.getLayoutParams().height = 1;
            postLoad();
            Helpers.log(Log.DEBUG, "Banners are disabled");
            return;
        }
        this.bannerContainer.setVisibility(View.VISIBLE);
        if (!isPersistent() && AdJalrenoSDK.isPaused()) {
            this.bannerContainer.getLayoutParams().height = 1;
            postLoad();
            return;
        }
        // The countdown restarts at 30 on every load that reaches this point.
        this.countdown = TIMEOUT_SECONDS;
        this.visibleTimerPending = true;
        this.bannerContainer.getLayoutParams().height = Utils.dpToPx(BANNER_HEIGHT_DP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This may yield null; the preloader and its fade end tasks are then skipped.
            this.preloader = (VisibleWebView) Helpers.createPreloaderView(getContext(), "70px", 1.0f, VisibleWebView.class);
            if (this.preloader != null) {
                this.preloader.setLayoutParams(this.bannerContainer.getLayoutParams());
                this.bannerContainer.addView(this.preloader);
                this.onLoadTask = new BannerEnableRunnable(this);
                this.hidePreloaderTask = new BannerHideRunnable(this);
            }
        }
        Helpers.setupWebView(this.bannerContainer, false, new BannerPreferencePageHandler(this));
        if (!isPersistent()) {
            // Offline, the container collapses to 1 px and the preloader is never faded, so
            // onLoadTask is not handed to fadeView. Online, the 700 ms expansion runs and the 500
            // ms fade waits the same 700 ms.
            if (Utils.isNetworkAvailable(getContext())) {
                Helpers.expandView(this.bannerContainer, Utils.dpToPx(BANNER_HEIGHT_DP), 700);
                Helpers.fadeView(this.preloader, true, 500, 700, this.onLoadTask);
            } else {
                this.bannerContainer.getLayoutParams().height = 1;
            }
        } else {
            // Persistent banners fade the preloader at once, with no expansion step.
            Helpers.fadeView(this.preloader, true, 500, 0, this.onLoadTask);
            // Static HTML is loaded when ads are disabled, banners are unavailable or a fetch is
            // running, and staticCardShown records it.
            if (!Helpers.isAdsEnabled() || !AdJalrenoSDK.areBannersAvailable() || AdSdkCore.initializedInstance.paused) {
                this.staticCardShown = true;
                Helpers.loadBannerHtml(this.bannerContainer, 0, false);
            }
        }
    }

    final void startTimer() {
        // The old timer is passed to stopTimer before its reference is replaced; the new
        // BannerRefreshTask runs immediately and then every 1000 ms with this power manager.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        Helpers.stopTimer(this.refreshTimer);
        Timer timer = new Timer();
        this.refreshTimer = timer;
        timer.scheduleAtFixedRate(new BannerRefreshTask(this, powerManager), 0L, 1000L);
    }
}
