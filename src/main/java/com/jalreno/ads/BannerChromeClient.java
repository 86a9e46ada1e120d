/*
 * Chrome client for banner web views: it keeps the page's console quiet and turns JavaScript
 * alerts into signals for the WebResultHandler, not dialogs.
 */
package com.jalreno.ads;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BannerChromeClient extends WebChromeClient {
    final WebResultHandler handler;

    BannerChromeClient(WebResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Console messages are marked handled, so they are not logged.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirmed first so the page's script continues; no dialog is shown.
        result.confirm();
        // The handler's answer is passed back; true tells the WebView the alert was dealt with, so
        // it shows no dialog of its own.
        return handler.handleJsAlert(view, url, message, result);
    }
}
