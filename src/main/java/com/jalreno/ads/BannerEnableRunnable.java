package com.jalreno.ads;

class BannerEnableRunnable implements Runnable {
    final AdJalrenoBannerPreference preference;

    BannerEnableRunnable(AdJalrenoBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        // preloader may be gone by the time this runs.
        if (preference.preloader != null)
            preference.preloader.showOnAttach = true;
    }
}
