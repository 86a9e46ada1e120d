package com.jalreno.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the banners. A store link of the page is a click: it is tracked (adType "B")
 * and opens the store. Other links open outside, unless onlyLoadPage is set: then the web view
 * loads them itself, so redirects of a click link end at the store link.
 */
class BannerWebViewClient extends WebViewClient {
    final boolean onlyLoadPage;
    final WebResultHandler handler;

    BannerWebViewClient(boolean onlyLoadPage, WebResultHandler handler) {
        this.onlyLoadPage = onlyLoadPage;
        this.handler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        handler.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // While redirects are blocked, every link is swallowed; returning true stops the web view
        // from loading it.
        if (!AdSdkCore.redirectAllowed) {
            return true;
        }
        // With no network, links are also swallowed, so nothing is tracked or opened.
        if (!Utils.isNetworkAvailable(view.getContext())) {
            return true;
        }
        final String marketPrefix = "market://details?id=";
        if (url.startsWith(marketPrefix)) {
            AdSdkCore.trackInstall(view.getContext(), "B", url.replace(marketPrefix, ""), url);
            // After one tracked click, further clicks are ignored until redirects are allowed again.
            AdSdkCore.redirectAllowed = false;
            return true;
        }
        // Returning false lets the web view follow the link itself, so a redirect chain can reach
        // the store link and be tracked above.
        if (onlyLoadPage) {
            return false;
        }
        // Any other link is opened outside the web view, which keeps the banner page loaded.
        Helpers.openUrl(view.getContext(), url);
        return true;
    }
}
