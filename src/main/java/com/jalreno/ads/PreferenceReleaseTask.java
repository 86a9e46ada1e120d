/*
 * Holds one AdJalrenoBannerPreference and calls its release() on whichever thread runs the task.
 */
package com.jalreno.ads;

/**
 * Runnable that releases the given banner preference when it runs.
 */
class PreferenceReleaseTask implements Runnable {
    PreferenceReleaseTask(AdJalrenoBannerPreference aPref) {
        preference = aPref;
    }

    final AdJalrenoBannerPreference preference;

    @Override
    public void run() {
        preference.release();
    }
}
