/*
 * A test helper that polls for up to 10 seconds. While the interstitial or video manager is not
 * ready, it calls that manager's WebView client onPageFinished itself, then returns whether the ad
 * became ready.
 */
package com.jalreno.ads;

import static org.robolectric.Shadows.shadowOf;

/** Test support: WebViews load nothing under Robolectric, so this reports the preloaded ad page as loaded. */
public final class AdPages {
    private AdPages() {}

    /** Finishes the load of the interstitial page (or of the video's end page) and waits until that ad is ready. */
    public static boolean finishLoad(boolean video) {
        return SdkTestSupport.await(() -> {
            // A null SDK instance or web view means the SDK has not got that far, so the poll
            // returns false and tries again.
            BaseWebAd ad = AdSdkCore.instance == null ? null
                    : video ? AdSdkCore.instance.videoManager : AdSdkCore.instance.interstitialManager;
            if (ad == null || ad.webView == null)
                return false;
            if (!ad.ready)
                shadowOf(ad.webView).getWebViewClient().onPageFinished(ad.webView, "");
            return ad.isReady();
        }, 10000);
    }
}
