package com.jalreno.ads;

import android.webkit.WebView;

/**
 * Runs later and hands the collapse of its web view to Helpers.postToWebView.
 */
class BannerCollapseTask implements Runnable {
    final BannerWebClient listener;
    final WebView webView;
    BannerCollapseTask(BannerWebClient listener, WebView webView) {
        this.listener = listener;
        this.webView = webView;
    }

    @Override
    public void run() {
        Helpers.postToWebView(webView, new WebViewCollapseTask(this));
    }
}
