package com.jalreno.ads;

import android.view.View;

class BannerHideRunnable implements Runnable {
    final AdJalrenoBannerPreference preference;

    BannerHideRunnable(AdJalrenoBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        // Hides and disables the preloader. BannerEnableRunnable restores enabled but not
        // visibility.
        if (preference.preloader != null) {
            preference.preloader.setVisibility(View.GONE);
            preference.preloader.showOnAttach = false;
        }
    }
}
