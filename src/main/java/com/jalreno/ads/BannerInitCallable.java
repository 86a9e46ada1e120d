/*
 * Wraps loadBanner in a Callable, so a banner's first load can wait in a queue and be called
 * later.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Queued by a banner created before ads were enabled; runs on the main thread once they are.
 */
class BannerInitCallable implements Callable<Void> {
    final AdJalrenoBanner banner;

    BannerInitCallable(AdJalrenoBanner banner) {
        this.banner = banner;
    }

    @Override
    public Void call() {
        banner.loadBanner();
        return null;
    }
}
