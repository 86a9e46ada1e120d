package com.jalreno.ads;

class DefaultBannerLoadTask implements Runnable {
    final BannerRefreshTask refreshTask;

    DefaultBannerLoadTask(BannerRefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reloads the banner HTML into the preference's container each time it runs.
        Helpers.loadBannerHtml(this.refreshTask.preference.bannerContainer, 0, false);
    }
}
