/*
 * WebChromeClient for an ad WebView that swallows console messages and hands JavaScript alerts to
 * the owning BaseWebAd.
 */
package com.jalreno.ads;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient extends WebChromeClient {
    final BaseWebAd owner;

    AdWebChromeClient(BaseWebAd owner) {
        this.owner = owner;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The alert is confirmed before the owner sees it, so the page's alert call returns
        // whatever the owner does.
        result.confirm();
        return owner.onJsAlert(view, url, message, result);
    }
}
