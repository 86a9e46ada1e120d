/*
 * Runnable form of interstitialManager.load, so the load can be posted to the main thread. The
 * controller's activity is read when it runs.
 */
package com.jalreno.ads;

/**
 * Preloads the interstitial on the main thread once the settings enable it.
 */
class InterstitialLoadTask implements Runnable {
    final AdSdkCore controller;

    InterstitialLoadTask(AdSdkCore controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.interstitialManager.load(controller.activity);
    }
}
