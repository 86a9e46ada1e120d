package com.jalreno.ads;

import java.util.concurrent.Callable;

class BannerRefreshCallable implements Callable {
    final BannerRefreshTask task;

    BannerRefreshCallable(BannerRefreshTask task) {
        this.task = task;
    }

    @Override
    public Void call() {
        // Loads the banner with false. BannerRefreshTask passes true instead when staticCardShown
        // is still set at the threshold.
        task.preference.notifyVisibility(false);
        return null;
    }
}
