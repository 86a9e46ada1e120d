/*
 * Starts a preference-type banner load. It fades the preloader unless the load is immediate, then
 * loads a banner request URL with API headers into the banner container.
 */
package com.jalreno.ads;

class BannerPreferenceLoadTask implements Runnable {
    final BannerVisibilityTask loader;

    BannerPreferenceLoadTask(BannerVisibilityTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.preference.preloader != null) {
            if (!loader.immediate) {
                Helpers.fadeView(loader.preference.preloader, true, 500, 0, loader.preference.onLoadTask);
            }
        }
        // With no container there is nothing to load into, so the request is skipped.
        if (loader.preference.bannerContainer == null) return;
        String pkg = loader.preference.getContext().getPackageName();
        // Joins the API base, the app's package name and extra query parameters. For example,
        // package com.example gives banner/request?package=com.example&type=preference, followed
        // by those parameters.
        String url = AdSdkCore.getApiUrl() + "banner/request?package=" + pkg + "&type=preference"
                + Helpers.buildQueryParams(loader.preference.getContext());
        loader.preference.bannerContainer.loadUrl(url, Helpers.getApiHeaders());
    }
}
