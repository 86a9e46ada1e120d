package com.jalreno.ads;

/**
 * Runnable that releases the given banner preference when it runs.
 */
class PreferenceRefreshTask implements Runnable {
    PreferenceRefreshTask(AdJalrenoBannerPreference aPref) {
        preference = aPref;
    }

    final AdJalrenoBannerPreference preference;

    @Override
    public void run() {
        preference.release();
    }
}
