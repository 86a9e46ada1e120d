package com.jalreno.ads;

import android.view.View;

class BannerHideRunnable implements Runnable {
    final AdJalrenoBannerPreference preference;

    BannerHideRunnable(AdJalrenoBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void run() {
        // Hides and disables the web view. BannerEnableRunnable restores enabled but not
        // visibility.
        if (preference.webView != null) {
            preference.webView.setVisibility(View.GONE);
            preference.webView.showOnAttach = false;
        }
    }
}
