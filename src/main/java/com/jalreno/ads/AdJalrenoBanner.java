/*
 * Hosts an ad banner as a LinearLayout holding a WebView, with a preloader WebView layered inside
 * it while loading. Construction runs init, which loads at once when the banner is persistent or
 * ads are enabled and otherwise hands off to BannerInitCallable. loadBanner builds the views and
 * then either starts a one-second refresh timer and sizes the layout through updateLayout, or
 * shows static HTML. Attaching to a window clamps the width and then resizes or reloads; detaching
 * stops the timer, destroys both WebViews and clears loaded so the next attach starts over.
 */
package com.jalreno.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

public class AdJalrenoBanner extends LinearLayout {
    /**
     * Minimum width in dp that clampWidth applies to any explicit or wrap-content width.
     */
    private static final int MIN_WIDTH_DP = 275;
    static final int TIMEOUT_SECONDS = 30;
    static final int BANNER_HEIGHT_DP = 70;
    WebView preloader;
    WebView bannerView;
    int countdown;
    Timer refreshTimer;
    Runnable hidePreloaderTask;
    boolean timerEnabled;
    boolean staticCardShown;
    private boolean persistent = false;
    /**
     * Set only on loadBanner's timer path and cleared by init and onDetachedFromWindow;
     * onAttachedToWindow uses it to choose between resizing and reloading.
     */
    private boolean loaded = false;

    public AdJalrenoBanner(Context context, boolean persistent) {
        super(context);
        this.persistent = persistent;
        init();
    }

    public AdJalrenoBanner(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.persistent = Helpers.isPersistent(attributeSet);
        init();
    }

    public AdJalrenoBanner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.persistent = Helpers.isPersistent(attributeSet);
        init();
    }

    public AdJalrenoBanner(Context context) {
        this(context, false);
    }

    // Enforces a minimum width unless the view is set to match its parent.
    private int clampWidth(int width) {
        // MATCH_PARENT is -1 and would otherwise be raised to the minimum; WRAP_CONTENT (-2) is
        // not excluded, so it becomes the minimum width in pixels.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        int minWidth = Utils.dpToPx(MIN_WIDTH_DP);
        return width >= minWidth ? width : minWidth;
    }

    private void init() {
        // In the layout editor nothing is loaded, and onAttachedToWindow draws a placeholder
        // instead.
        if (isInEditMode()) {
            return;
        }
        this.loaded = false;
        if (isPersistent()) {
            loadBanner();
        } else if (Helpers.isAdsEnabled()) {
            loadBanner();
        } else {
            Helpers.runAsync(new BannerInitCallable(this));
        }
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    final void loadBanner() {
        this.staticCardShown = false;
        // Both early returns leave a non-persistent banner with no WebView added and no timer
        // running.
        if (!isPersistent() && !AdJalrenoSDK.areBannersAvailable()) {
            Helpers.log(Log.DEBUG, "Banners are disabled");
            return;
        }
        if (!isPersistent() && AdSdkCore.initializedInstance.paused) {
            return;
        }
        this.bannerView = new WebView(getContext());
        this.bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The preloader is only created on KitKat and later, so on older releases preloader and
        // hidePreloaderTask stay null and fadeView later receives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.preloader = Helpers.createPreloader(getContext(), "50px", 0.75f);
            this.preloader.setLayoutParams(this.bannerView.getLayoutParams());
            this.bannerView.addView(this.preloader);
            this.hidePreloaderTask = new HideViewTask(this);
        }
        Helpers.setupWebView(this.bannerView, true, new BannerPageHandler(this));
        // Replaces any views from an earlier load, so repeated calls keep a single banner WebView.
        removeAllViews();
        addView(this.bannerView);
        // A non-persistent banner always takes this branch, because the checks above have already
        // returned otherwise. A persistent one takes it unless ads are enabled and banners are
        // unavailable or the SDK is paused, and in that case it gets static HTML below.
        if (!isPersistent() || !Helpers.isAdsEnabled() || (AdJalrenoSDK.areBannersAvailable() && !AdSdkCore.initializedInstance.paused)) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            this.countdown = TIMEOUT_SECONDS;
            // Persistent banners start with the timer flag off.
            this.timerEnabled = !isPersistent();
            // The old timer is passed to stopTimer before the field is overwritten, since its
            // reference is lost afterwards; the new task runs immediately and then every 1000 ms.
            Helpers.stopTimer(this.refreshTimer);
            Timer timer = new Timer();
            this.refreshTimer = timer;
            timer.scheduleAtFixedRate(new AdRefreshTask(this, powerManager), 0L, 1000L);
            this.loaded = true;
            updateLayout();
            return;
        }
        // Without layout params the static card is skipped; because loaded stays false and ads are
        // enabled here, the next onAttachedToWindow calls loadBanner again.
        if (getLayoutParams() == null) {
            return;
        }
        getLayoutParams().height = Utils.dpToPx(BANNER_HEIGHT_DP);
        Helpers.loadBannerHtml(this.bannerView, 0, true);
    }

    void notifyVisibility(boolean immediate) {
        WebView webView = this.bannerView;
        if (webView == null) {
            return;
        }
        // Posting runs BannerLoadRunnable on the WebView's UI thread; the null check covers calls
        // after onDetachedFromWindow has cleared the field.
        webView.post(new BannerLoadRunnable(this, immediate));
    }

    private void updateLayout() {
        if (getLayoutParams() == null) {
            return;
        }
        // Worked cases: a non-persistent banner offline collapses to 1 px and skips the preloader
        // fade; online it expands over 700 ms and delays the 500 ms fade by the same 700 ms. A
        // persistent banner with ads disabled shows static HTML, and with ads enabled it fades at
        // once.
        getLayoutParams().height = Utils.dpToPx(BANNER_HEIGHT_DP);
        int fadeDelay = 0;
        if (!isPersistent()) {
            if (!Utils.isNetworkAvailable(getContext())) {
                getLayoutParams().height = 1;
                return;
            } else {
                fadeDelay = 700;
                Helpers.expandView(this, Utils.dpToPx(BANNER_HEIGHT_DP), 700);
            }
        } else if (!Helpers.isAdsEnabled()) {
            this.staticCardShown = true;
            Helpers.loadBannerHtml(this.bannerView, 0, true);
            return;
        }
        Helpers.fadeView(this.preloader, true, 500, fadeDelay, null);
    }

    @Override // android.view.View
    public void setAlpha(float alpha) {
        // Any requested alpha is ignored and the view stays fully opaque.
        super.setAlpha(1.0f);
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            getLayoutParams().width = clampWidth(getLayoutParams().width);
            getLayoutParams().height = Utils.dpToPx(BANNER_HEIGHT_DP);
            setBackgroundColor(Color.parseColor("#AACCFF"));
            TextView textView = new TextView(getContext());
            textView.setText("AdJalreno Banner");
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
            addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return;
        }
        getLayoutParams().width = clampWidth(getLayoutParams().width);
        // Height stays 0 until updateLayout sets it, so a banner that neither loaded nor could
        // load takes no space.
        getLayoutParams().height = 0;
        if (this.loaded) {
            updateLayout();
        } else if (Helpers.isAdsEnabled()) {
            loadBanner();
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onDetachedFromWindow() {
        // The timer is stopped before the WebViews are destroyed, and clearing loaded makes the
        // next attach call loadBanner rather than updateLayout.
        Helpers.stopTimer(this.refreshTimer);
        this.refreshTimer = null;
        super.onDetachedFromWindow();
        this.hidePreloaderTask = null;
        Helpers.destroyWebView(this.preloader, true);
        Helpers.destroyWebView(this.bannerView, true);
        this.bannerView = null;
        this.preloader = null;
        this.loaded = false;
    }
}
