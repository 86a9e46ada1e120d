/*
 * load resets the ready flag and packageName and replaces the web view. When the page finishes,
 * onLoadFinished marks the ad ready and runs a script that finds the first store link.
 * onReceiveValue then stores the package taken from that link. isReady needs both the flag and a
 * live web view, so a destroyed view is never reported ready.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Full-screen web interstitial. The page is preloaded off screen and shown by AdJalrenoActivity
 * (type 2), which loads the next one when it closes. The advertised package is read from the
 * page's store link once the page has loaded.
 */
class InterstitialWebView extends BaseWebAd implements ValueCallback<String> {
    private static final String MARKET_PREFIX = "market://details?id=";
    /**
     * The app's switch (AdJalrenoSDK.enableInterstitials). It may be set before initialization.
     */
    private static boolean enabled = false;

    InterstitialWebView() {
        super("I");
    }

    static boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Alerts are swallowed; the result is already confirmed.
        return true;
    }

    @Override
    void onLoadFinished() {
        ready = true;
        // Below API 19 no script runs, so packageName stays null.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The script returns the href, or '' when the page has no store link.
            // evaluateJavascript hands that back to onReceiveValue as a JSON-encoded string.
            webView.evaluateJavascript("(function(){var a=document.querySelector(\"a[href^='" + MARKET_PREFIX
                    + "']\");return a?a.getAttribute('href'):'';})()", this);
        }
    }

    /**
     * The href of the page's first store link, as a quoted JavaScript string. It is stripped the
     * way AdWebViewClient strips a clicked link, so that click compares equal.
     */
    @Override
    public void onReceiveValue(String value) {
        String link = value == null ? "" : value.replace("\"", "");
        if (link.startsWith(MARKET_PREFIX)) {
            packageName = link.replace(MARKET_PREFIX, "");
        }
    }

    @Override
    boolean isReady() {
        return ready && webView != null;
    }

    /**
     * Replaces any earlier page with a new one. Must run on the main thread.
     */
    void load(Activity activity) {
        // Cleared before the old view is destroyed, so isReady is false for the whole reload.
        ready = false;
        packageName = null;
        Helpers.destroyWebView(webView, true);
        webView = null;
        // The web view is built on the application context rather than the activity.
        Context context = activity.getApplicationContext();
        // The URL is the API base, then interstitial/request?package= and the app's package,
        // followed by whatever buildQueryParams appends.
        String url = AdSdkCore.getApiUrl() + "interstitial/request?package=" + context.getPackageName()
                + Helpers.buildQueryParams(context);
        webView = createWebView(context, url);
    }
}
