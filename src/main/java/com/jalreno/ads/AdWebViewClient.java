/*
 * Connects the ad WebView's page events to its BaseWebAd. A finished page calls onLoadFinished, a
 * load error clears ready, and every link click is intercepted. A click on the ad's own package
 * finishes the SDK activity when it has no pending action, records an install, then blocks further
 * redirects. Any other link opens outside the WebView.
 */
package com.jalreno.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
    final BaseWebAd owner;
    final Context context;

    AdWebViewClient(BaseWebAd owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.onLoadFinished();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.ready = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The flag is set false at the end of a handled package click below.
        if (!AdSdkCore.redirectAllowed) {
            return true;
        }

        if (!Utils.isNetworkAvailable(AdJalrenoSDK.getActivity())) {
            return true;
        }

        final String marketPrefix = "market://details?id=";
        final String clickedPackage = url.replace(marketPrefix, "");

        if (!clickedPackage.equals(owner.packageName)) {
            Helpers.openUrl(context, url);
            return true;
        }

        if ((AdJalrenoSDK.getActivity() instanceof AdJalrenoActivity) && AdJalrenoActivity.pendingAction == null) {
            AdJalrenoSDK.getActivity().finish();
        }

        AdSdkCore.trackInstall(context, owner.adType, clickedPackage, url);
        AdSdkCore.redirectAllowed = false;

        // Every branch returns true, so the WebView itself never navigates.
        return true;
    }
}
