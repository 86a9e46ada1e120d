/*
 * Hides the banner's preloader when run. The field is read at run time, so it is the preloader
 * current then that is hidden, not the one present at construction.
 */
package com.jalreno.ads;

import android.view.View;

/**
 * End action of the preloader fade-out once the banner page has loaded: the preloader is hidden.
 * The next load's fade-in shows it again.
 */
class HideViewTask implements Runnable {
    final AdJalrenoBanner banner;

    HideViewTask(AdJalrenoBanner banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        // preloader may be gone by the time this runs.
        if (banner.preloader != null) {
            banner.preloader.setVisibility(View.GONE);
        }
    }
}
