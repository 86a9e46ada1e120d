/*
 * A TimerTask that counts visible ticks for one banner. Each run checks that the banner is
 * attached, visible, focused and the screen is on, then advances the banner's countdown. At
 * TIMEOUT_SECONDS it either drops the static card and shows the banner at once, or hands itself to
 * Helpers.postToWebView, whose work is done in call() through notifyVisibility(false).
 */
package com.jalreno.ads;

import android.os.PowerManager;

import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Timer tick for one AdJalrenoBanner, the counterpart of BannerRefreshTask. countdown counts
 * visible ticks, and reaching 30 reloads the banner; call() is the reload after the page has faded
 * out.
 */
class AdRefreshTask extends TimerTask implements Callable<Void> {
    /**
     * Counters are shared with the banner: countdown, timerEnabled and staticCardShown are the
     * banner's own fields, written here from the Timer's thread.
     */
    final AdJalrenoBanner banner;
    final PowerManager powerManager;

    AdRefreshTask(AdJalrenoBanner banner, PowerManager powerManager) {
        this.banner = banner;
        this.powerManager = powerManager;
    }

    @Override
    public void run() {
        // A detached banner has dropped its web views; its timer ends here.
        if (banner.bannerView == null) {
            cancel();
            return;
        }
        // Ticks are ignored while the banner is hidden, unfocused or the screen is off, so the
        // countdown pauses.
        if (!(Helpers.isViewVisible(banner) && banner.hasWindowFocus() && Helpers.isScreenOn(powerManager))) {
            return;
        }
        if (Helpers.isAdsEnabled() && !banner.timerEnabled) {
            // A persistent banner starts counting once ads are enabled. Setting 30 makes the
            // increment below give 31 >= 30, so it loads at once.
            banner.countdown = AdJalrenoBanner.TIMEOUT_SECONDS;
            banner.timerEnabled = true;
        }
        // Until ads are enabled, a persistent banner keeps its static card and does not count down.
        if (!banner.timerEnabled) {
            return;
        }
        // Example: countdown 28 becomes 29 with no reload; 29 becomes 30, reaches TIMEOUT_SECONDS,
        // resets to 0 and reloads.
        banner.countdown++;
        if (banner.countdown >= AdJalrenoBanner.TIMEOUT_SECONDS) {
            banner.countdown = 0;
            // The static card has no page to fade out, so the banner loads at once.
            if (banner.staticCardShown) {
                banner.staticCardShown = false;
                banner.notifyVisibility(true);
                return;
            }
            // This task is passed as the Callable, so the reload work is what call() below does,
            // not this timer run.
            Helpers.postToWebView(banner.bannerView, this);
        }
    }

    @Override
    public Void call() {
        // The work is the side effect on the banner; null is returned because the type is Void.
        banner.notifyVisibility(false);
        return null;
    }
}
