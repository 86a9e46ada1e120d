package com.jalreno.ads;

class BannerEnableRunnable implements Runnable {
    final AdJalrenoBannerPreference preference;

    BannerEnableRunnable(AdJalrenoBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        // webView may be gone by the time this runs.
        if (preference.webView != null)
            preference.webView.showOnAttach = true;
    }
}
