/*
 * Applies the banner alert rules to an AdJalrenoBannerPreference. A finished page clears its
 * countdown and hides its preloader. Alert "1" stops the refresh and, outside debug mode, pauses
 * the SDK and schedules a delayed collapse. Alert "2" pauses the SDK and collapses the container
 * at once.
 */
package com.jalreno.ads;

import android.webkit.JsResult;
import android.webkit.WebView;

class BannerPreferencePageHandler implements WebResultHandler {
    final AdJalrenoBannerPreference preference;
    BannerPreferencePageHandler(AdJalrenoBannerPreference preference) { this.preference = preference; }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Resets the countdown, then fades the preloader out over 500 with hidePreloaderTask as
        // the follow-up.
        preference.countdown = 0;
        Helpers.fadeView(preference.preloader, false, 500, 0, preference.hidePreloaderTask);
    }

    @Override
    public boolean handleJsAlert(WebView webView, String source, String message, JsResult result) {
        if (webView == null) return true;
        // On alert "1", refresh stops; outside debug mode the SDK pauses and, unless persistent,
        // collapses after 7000.
        if (message.equals("1")) {
            Helpers.stopTimer(preference.refreshTimer);
            // Debug mode keeps the SDK running after alert "1"; only the refresh stops.
            if (PrefsStore.isDebugMode(AdJalrenoSDK.getActivity())) return true;
            AdJalrenoSDK.setPaused(true);
            if (!preference.isPersistent()) {
                // The delayed step here is a DelayedWebViewCollapseTask, which gets this handler
                // and the web view, not a new load attempt.
                webView.postDelayed(new DelayedWebViewCollapseTask(this, webView), 7000);
            }
        }
        if (message.equals("2")) {
            Helpers.stopTimer(preference.refreshTimer);
            AdJalrenoSDK.setPaused(true);
            // Only the banner container collapses, not the whole preference, and this happens
            // whatever the debug mode or persistence.
            Helpers.collapseView(preference.bannerContainer, 700);
        }
        // Every alert counts as handled.
        return true;
    }
}
