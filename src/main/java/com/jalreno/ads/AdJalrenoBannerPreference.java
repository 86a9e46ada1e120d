package com.jalreno.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

/**
 * Preference whose view is a banner WebView, loaded on first view creation and refreshed by a
 * one-second timer.
 */
public class AdJalrenoBannerPreference extends Preference {
    private static final int BANNER_HEIGHT_DP = 104;
    private static final int TIMEOUT_SECONDS = 30;
    BannerWebView bannerContainer;
    VisibleWebView webView;
    int countdown;
    boolean loadStarted;
    Runnable onFailTask;
    Runnable onLoadTask;
    Timer refreshTimer;
    private boolean persistent = false;
    boolean visibleTimerPending = false;

    public AdJalrenoBannerPreference(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.bannerContainer = null;
        this.persistent = Helpers.isPersistent(attributeSet);
    }

    public AdJalrenoBannerPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bannerContainer = null;
        this.persistent = Helpers.isPersistent(attributeSet);
    }

    void notifyVisibility(boolean z) {
        WebView bannerWebView = this.bannerContainer;
        if (bannerWebView == null) {
            return;
        }
        bannerWebView.post(new BannerVisibilityTask(this, z));
    }

    final void release() {
        Helpers.stopTimer(this.refreshTimer);
        this.refreshTimer = null;
        this.onLoadTask = null;
        this.onFailTask = null;
        Helpers.destroyWebView(this.webView, true);
        // The container is destroyed with false, unlike the preloader. Dropping it makes load() a
        // no-op and isActivityGone() return true.
        Helpers.destroyWebView(this.bannerContainer, false);
        this.bannerContainer = null;
        this.webView = null;
    }

    /**
     * A released preference counts as gone even if its activity is still alive.
     */
    final boolean isActivityGone() {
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
        if (viewGroup.isInEditMode()) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(-1, Utils.dpToPx(BANNER_HEIGHT_DP)));
            textView.setText("AdJalreno Banner");
            textView.setTextColor(-16777216);
            textView.setGravity(17);
            textView.setTextSize(2, 27.0f);
            textView.setBackgroundColor(Color.parseColor("#AACCFF"));
            return textView;
        } else if (AdSdkCore.instance != null) {
            try {
                if (this.bannerContainer == null) {
                    // The container is built once, with the application context, and reused by
                    // later onCreateView calls; it starts 1 px high and GONE until load() runs.
                    this.bannerContainer = new BannerWebView(this, getContext().getApplicationContext());
                    this.bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                    this.bannerContainer.setVisibility(8);
                    if (isPersistent() || Helpers.isAdsEnabled()) {
                        load();
                    } else {
                        Helpers.runAsync(new PreferenceCallable(this));
                    }
                }
            } catch (Exception e) {
                // Exceptions while building are logged, not rethrown.
                Log.e("AdJalreno SDK", "Error creating AdJalrenoBannerPreference", e);
            }
            return this.bannerContainer;
        } else {
            // AdSdkCore.instance must be set before this view is created; postLoad relies on the
            // same instance.
            throw new RuntimeException("AdJalreno SDK must be initialized before using the AdJalrenoBannerPreference!");
        }
    }

    final void postLoad() {
        AdSdkCore.instance.handler.post(new PreferenceReleaseTask(this));
    }

    final void load() {
        if (this.bannerContainer == null) {
            return;
        }
        this.loadStarted = false;
        if (!isPersistent() && !AdJalrenoSDK.areBannersAvailable()) {
            // Unavailable banners leave the container GONE at 1 px and still schedule a refresh
            // through postLoad.
            this.bannerContainer.getLayoutParams().height = 1;
            postLoad();
            Helpers.log(3, "Banners are disabled");
            return;
        }
        this.bannerContainer.setVisibility(0);
        if (!isPersistent() && AdJalrenoSDK.isPaused()) {
            // While paused, the container is visible but 1 px high, and a refresh is scheduled.
            this.bannerContainer.getLayoutParams().height = 1;
            postLoad();
            return;
        }
        this.countdown = 30;
        this.visibleTimerPending = true;
        this.bannerContainer.getLayoutParams().height = Utils.dpToPx(BANNER_HEIGHT_DP);
        if (Build.VERSION.SDK_INT >= 19) {
            // This may yield null; the preloader and its load and fail tasks are then skipped.
            VisibleWebView visibleWebView = (VisibleWebView) Helpers.createPreloaderView(getContext(), "70px", 1.0f, VisibleWebView.class);
            this.webView = visibleWebView;
            if (visibleWebView != null) {
                visibleWebView.setLayoutParams(this.bannerContainer.getLayoutParams());
                this.bannerContainer.addView(this.webView);
                this.onLoadTask = new BannerEnableRunnable(this);
                this.onFailTask = new BannerHideRunnable(this);
            }
        }
        Helpers.setupWebView(this.bannerContainer, false, new BannerWebClient(this));
        if (!isPersistent()) {
            if (Utils.isNetworkAvailable(getContext())) {
                Helpers.expandView(this.bannerContainer, Utils.dpToPx(BANNER_HEIGHT_DP), 700);
                Helpers.fadeView(this.webView, true, 500, 700, this.onLoadTask);
            } else {
                // Without a network the container stays 1 px high, but the web view client is
                // already installed.
                this.bannerContainer.getLayoutParams().height = 1;
            }
        } else {
            Helpers.fadeView(this.webView, true, 500, 0, this.onLoadTask);
            // Static HTML is loaded when ads are disabled, banners are unavailable or a fetch is
            // running, and loadStarted records it.
            if (!Helpers.isAdsEnabled() || !AdJalrenoSDK.areBannersAvailable() || AdSdkCore.lastInstance.fetching) {
                this.loadStarted = true;
                Helpers.loadBannerHtml(this.bannerContainer, 0, false);
            }
        }
    }

    final void startTimer() {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // Replaces any running timer; the first tick runs at once, then one tick every 1000 ms.
        Helpers.stopTimer(this.refreshTimer);
        Timer timer = new Timer();
        this.refreshTimer = timer;
        timer.scheduleAtFixedRate(new BannerRefreshTask(this, powerManager), 0L, 1000L);
    }
}
