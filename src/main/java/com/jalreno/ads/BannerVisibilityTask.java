/*
 * Decides whether a banner preference's container should show an ad. With a session, a container,
 * network access and the SDK not paused, it expands a collapsed container and schedules
 * BannerPreferenceLoadTask. Otherwise it cancels the refresh timer when paused, then either
 * reloads the persistent banner's HTML or posts BannerCollapseTask.
 */
package com.jalreno.ads;

class BannerVisibilityTask implements Runnable {
    BannerVisibilityTask(AdJalrenoBannerPreference preference, boolean immediate) {
        this.preference = preference;
        this.immediate = immediate;
    }

    final AdJalrenoBannerPreference preference;
    final boolean immediate;

    @Override
    public void run() {
        // Every later step dereferences bannerContainer, so without a session or a container the
        // task ends quietly.
        if (AdSdkCore.session == null) return;

        if (preference.bannerContainer == null) return;

        boolean networkAvailable = Utils.isNetworkAvailable(preference.getContext());
        boolean loadNow = true;
        if (networkAvailable && !AdJalrenoSDK.isPaused()) {
            // A layout height of exactly 1 marks a collapsed container. It grows to
            // BANNER_HEIGHT_DP in pixels over 700 ms, and loadNow=false delays the load by the
            // same 700 ms instead of 0.
            if (preference.bannerContainer.getLayoutParams().height == 1) {
                Helpers.expandView(preference.bannerContainer, Utils.dpToPx(AdJalrenoBannerPreference.BANNER_HEIGHT_DP), 700);
                loadNow = false;
            }
            // wait for the expand animation before loading
            preference.bannerContainer.postDelayed(new BannerPreferenceLoadTask(this), loadNow ? 0 : 700);
        } else {
            if (AdJalrenoSDK.isPaused()) {
                // The timer is cancelled only when paused; losing the network alone leaves it
                // running.
                if (preference.refreshTimer != null) {
                    preference.refreshTimer.cancel();
                }
            }
            // Persistent banners collapse in place, with 2 or 3 chosen by network state. Others
            // are hidden, and BannerCollapseTask runs afterwards.
            if (preference.isPersistent()) {
                Helpers.loadBannerHtml(preference.bannerContainer,
                        Utils.isNetworkAvailable(preference.getContext()) ? 2 : 3, false);
            } else {
                Helpers.postToWebView(preference.bannerContainer, new BannerCollapseTask(this));
            }
        }
    }
}
