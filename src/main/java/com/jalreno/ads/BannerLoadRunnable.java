/*
 * Each run makes one load attempt. It checks the session and the web view, then it either expands
 * the collapsed banner, loads the banner URL, or falls back. Because the same object is both
 * posted as a Runnable and used as a Callable, the fade-out path hands it to
 * Helpers.postToWebView, and call() holds the collapse. The expanded flag makes sure the
 * expand-and-repost step happens only once per instance.
 */
package com.jalreno.ads;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Loads or hides an AdJalrenoBanner, the counterpart of BannerVisibilityTask for the preference.
 * It loads when the network is up, the SDK is not paused and banners are available; otherwise a
 * persistent banner shows a static card and any other banner fades out and collapses (call()).
 */
class BannerLoadRunnable implements Runnable, Callable<Void> {
    final AdJalrenoBanner banner;
    final boolean immediate;
    /**
     * Set once the collapsed banner was expanded; the runnable is then posted again to load.
     */
    private boolean expanded;

    BannerLoadRunnable(AdJalrenoBanner banner, boolean immediate) {
        this.banner = banner;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        // With no session, the run makes no request and no fallback, and the banner is left as it
        // is.
        if (AdSdkCore.session == null) return;

        // Every path below uses the web view, so a missing one ends the run.
        if (banner.bannerView == null) return;

        Context context = banner.getContext();
        if (Utils.isNetworkAvailable(context) && !AdJalrenoSDK.isPaused() && AdJalrenoSDK.areBannersAvailable()) {
            // A height of 1 marks a collapsed banner. It expands to 70 dp over 700 ms, and the load
            // waits the same 700 ms.
            if (!expanded && banner.getLayoutParams().height == 1) {
                expanded = true;
                Helpers.expandView(banner, Utils.dpToPx(AdJalrenoBanner.BANNER_HEIGHT_DP), 700);
                // This same object is posted again, so the next run sees expanded as true and goes
                // straight to the load.
                banner.bannerView.postDelayed(this, 700);
                return;
            }
            // Immediate loads skip the fade-in of the preloader.
            if (!immediate) {
                Helpers.fadeView(banner.preloader, true, 500, 0, null);
            }
            // The parameters from Helpers are added with no separator in between, right after
            // "&type=banner".
            String url = AdSdkCore.getApiUrl() + "banner/request?package=" + context.getPackageName() + "&type=banner"
                    + Helpers.buildQueryParams(context);
            banner.bannerView.loadUrl(url, Helpers.getApiHeaders());
        } else {
            // Pausing also cancels the refresh timer, so nothing reloads while paused.
            if (AdJalrenoSDK.isPaused() && banner.refreshTimer != null) {
                banner.refreshTimer.cancel();
            }
            // Persistent banners show "NO CONTENT" or "NETWORK ERROR" in place; others fade out
            // and then collapse.
            if (banner.isPersistent()) {
                // Code 2 is used when the network is up, so the cause is a pause or no banners;
                // code 3 is used when offline.
                Helpers.loadBannerHtml(banner.bannerView, Utils.isNetworkAvailable(context) ? 2 : 3, true);
            } else {
                Helpers.postToWebView(banner.bannerView, this);
            }
        }
    }

    @Override
    public Void call() {
        // Collapses the whole banner view, not only its web view, over 700 ms.
        Helpers.collapseView(banner, 700);
        return null;
    }
}
