/*
 * Receives page events for an AdJalrenoBanner from its web view client and chrome client. Alerts
 * arrive here only after the chrome client has already confirmed them, and they are the page's
 * only way to signal the banner.
 */
package com.jalreno.ads;

import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Page events of an AdJalrenoBanner, the counterpart of BannerPreferencePageHandler for the
 * preference.
 */
class BannerPageHandler implements WebResultHandler {
    final AdJalrenoBanner banner;

    BannerPageHandler(AdJalrenoBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Resets the countdown, then fades the preloader out over 500 and hides it.
        banner.countdown = 0;
        Helpers.fadeView(banner.preloader, false, 500, 0, banner.hidePreloaderTask);
    }

    @Override
    public boolean handleJsAlert(WebView webView, String source, String message, JsResult result) {
        // With no web view there is nothing to post the delayed step on, so the alert is just
        // reported as handled.
        if (webView == null) return true;
        // On alert "1", refresh stops; outside debug mode the SDK pauses and, unless persistent,
        // the banner collapses after 7000 (BannerLoadRunnable finds the SDK paused).
        if (message.equals("1")) {
            Helpers.stopTimer(banner.refreshTimer);
            // In debug mode, alert "1" only stops the refresh; the SDK keeps running and the
            // banner stays.
            if (PrefsStore.isDebugMode(AdJalrenoSDK.getActivity())) return true;
            AdJalrenoSDK.setPaused(true);
            if (!banner.isPersistent()) {
                webView.postDelayed(new BannerLoadRunnable(banner, false), 7000);
            }
        }
        // Alert "2" collapses the banner at once, even in debug mode and even for persistent
        // banners, unlike alert "1".
        if (message.equals("2")) {
            Helpers.stopTimer(banner.refreshTimer);
            AdJalrenoSDK.setPaused(true);
            Helpers.collapseView(banner, 700);
        }
        // Every alert counts as handled.
        return true;
    }
}
