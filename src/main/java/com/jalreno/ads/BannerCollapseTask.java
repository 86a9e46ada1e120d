/*
 * Reaches the banner container through the preference held by the BannerVisibilityTask, then
 * collapses that container.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Collapses the loader's banner container, with duration 700.
 */
class BannerCollapseTask implements Callable<Void> {
    final BannerVisibilityTask loader;
    BannerCollapseTask(BannerVisibilityTask loader) { this.loader = loader; }

    @Override
    public Void call() {
        Helpers.collapseView(loader.preference.bannerContainer, 700);
        return null;
    }
}
