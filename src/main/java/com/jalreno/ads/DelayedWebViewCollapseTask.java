/*
 * Defers a web view collapse by one hop: when run, it posts a WebViewRefreshTask built from this
 * whole task to the web view through Helpers.
 */
package com.jalreno.ads;

import android.webkit.WebView;

/**
 * Runs later and hands the collapse of its web view to Helpers.postToWebView.
 */
class DelayedWebViewCollapseTask implements Runnable {
    final BannerPreferencePageHandler listener;
    final WebView webView;
    DelayedWebViewCollapseTask(BannerPreferencePageHandler listener, WebView webView) {
        this.listener = listener;
        this.webView = webView;
    }

    @Override
    public void run() {
        Helpers.postToWebView(webView, new WebViewRefreshTask(this));
    }
}
