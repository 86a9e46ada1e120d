/*
 * Defers a banner reload until whatever executes this Runnable calls run(). The banner task is
 * read only then, not when this object is built.
 */
package com.jalreno.ads;

class DefaultBannerLoadTask implements Runnable {
    final BannerRefreshTask banner;

    DefaultBannerLoadTask(BannerRefreshTask bannerRefreshTask) {
        this.banner = bannerRefreshTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reloads the banner HTML into the preference's container each time it runs.
        Helpers.loadBannerHtml(this.banner.preference.bannerContainer, 0, false);
    }
}
