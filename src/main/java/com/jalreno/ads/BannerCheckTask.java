package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Collapses the loader's banner container, with duration 700.
 */
class BannerCheckTask implements Callable<Void> {
    final BannerVisibilityTask loader;
    BannerCheckTask(BannerVisibilityTask loader) { this.loader = loader; }

    @Override
    public Void call() {
        Helpers.collapseView(loader.preference.bannerContainer, 700);
        return null;
    }
}
