/*
 * Timer tick that paces banner refreshes for one AdJalrenoBannerPreference. A gone activity
 * triggers postLoad and stops the work. Ticks are ignored unless the container is visible, focused
 * and the screen is on. The first visible tick while visibleTimerPending is set primes the
 * countdown. Each counted tick increments countdown until TIMEOUT_SECONDS, then reloads.
 */
package com.jalreno.ads;

import android.os.PowerManager;

import java.util.TimerTask;

class BannerRefreshTask extends TimerTask {
    final AdJalrenoBannerPreference preference;
    final PowerManager powerManager;

    BannerRefreshTask(AdJalrenoBannerPreference preference, PowerManager powerManager) {
        this.preference = preference;
        this.powerManager = powerManager;
    }

    @Override
    public void run() {
        if (preference.isActivityGone()) {
            preference.postLoad();
            return;
        }
        if (!(Helpers.isViewVisible(preference.bannerContainer)
                && preference.bannerContainer.hasWindowFocus() && Helpers.isScreenOn(powerManager))) {
            return;
        }
        if (Helpers.isAdsEnabled() && preference.visibleTimerPending) {
            // Priming sets countdown to TIMEOUT_SECONDS, so the increment below makes it
            // TIMEOUT_SECONDS+1 and reloads on this same tick, unless the branch just below
            // returns.
            preference.countdown = AdJalrenoBannerPreference.TIMEOUT_SECONDS;
            preference.visibleTimerPending = false;
            preference.staticCardShown = false;
            // AdSdkCore.initializedInstance is dereferenced directly here.
            if (!AdJalrenoSDK.areBannersAvailable() || AdSdkCore.initializedInstance.paused) {
                if (preference.isPersistent()) {
                    preference.bannerContainer.post(new DefaultBannerLoadTask(this));
                } else {
                    preference.postLoad();
                }
                return;
            }
        }
        // While ads are not enabled and visibility is still pending, ticks pass without counting.
        if (!Helpers.isAdsEnabled() && preference.visibleTimerPending) {
            return;
        }
        preference.countdown++;
        if (preference.countdown >= AdJalrenoBannerPreference.TIMEOUT_SECONDS) {
            preference.countdown = 0;
            // A shown static card is replaced by notifyVisibility(true); otherwise
            // BannerRefreshCallable calls notifyVisibility(false) through Helpers.postToWebView.
            if (preference.staticCardShown) {
                preference.staticCardShown = false;
                preference.notifyVisibility(true);
                return;
            }
            Helpers.postToWebView(preference.bannerContainer, new BannerRefreshCallable(this));
        }
    }
}
