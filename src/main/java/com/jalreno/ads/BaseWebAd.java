/*
 * Holds what a preloaded interstitial or video ad needs until it is shown: the web view, whether
 * the page is ready, and flags from the server. Subclasses give the ad type, decide readiness, and
 * react to the end of the load and to alerts. createWebView connects the two clients back to this
 * object, which is how onLoadFinished and onJsAlert get called.
 */
package com.jalreno.ads;

import android.content.Context;
import android.graphics.Color;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * An ad page preloaded off screen in a web view until AdJalrenoActivity shows it. AdWebViewClient
 * reports the end of the load and tracks clicks on the store link of packageName; AdWebChromeClient
 * passes page alerts on.
 */
abstract class BaseWebAd {
    /**
     * Sent with tracked clicks: "V" video, "I" interstitial.
     */
    final String adType;
    /**
     * The page has finished loading.
     */
    boolean ready;
    /**
     * The advertised app. A click on its store link is this ad's own click.
     */
    String packageName;
    /**
     * invertLogotypeColor of the server answer: the logo is drawn white.
     */
    boolean invertLogotypeColor;
    /**
     * isRawInterstitial of the server answer: the page is shown as is, without the logo.
     */
    boolean rawInterstitial;
    WebView webView;

    BaseWebAd(String adType) {
        this.adType = adType;
    }

    /**
     * Called after AdWebChromeClient has confirmed the alert; true means handled.
     */
    abstract boolean onJsAlert(WebView view, String url, String message, JsResult result);

    /**
     * Called when the page has finished loading; each subclass decides what that means for ready.
     */
    abstract void onLoadFinished();

    abstract boolean isReady();

    /**
     * Must run on the main thread. The view is not attached anywhere; it loads with the API
     * headers.
     */
    WebView createWebView(Context context, String url) {
        WebView view = new WebView(context);
        // JavaScript must be on for the page's scripts and alerts; DOM storage is for pages that
        // use web storage.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        // The background is transparent, so areas the page does not paint let its host show
        // through.
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setWebViewClient(new AdWebViewClient(this, context));
        view.setWebChromeClient(new AdWebChromeClient(this));
        // Loading starts at once, so the page can finish before the view is ever attached or
        // shown.
        view.loadUrl(url, Helpers.getApiHeaders());
        return view;
    }
}
