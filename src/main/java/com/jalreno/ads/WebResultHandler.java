/*
 * Two callbacks a banner web view reports: a finished page load with its URL, and a JavaScript
 * alert with its JsResult.
 */
package com.jalreno.ads;

import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Page events of a banner web view, forwarded by BannerWebViewClient and BannerChromeClient.
 */
interface WebResultHandler {
    void onPageFinished(WebView webView, String url);
    boolean handleJsAlert(WebView webView, String url, String message, JsResult result);
}
