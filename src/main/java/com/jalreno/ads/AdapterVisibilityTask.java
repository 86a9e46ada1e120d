/*
 * Timer task that loads offers for an offerwall adapter, but only when its list view is visible,
 * has window focus and the screen is on.
 */
package com.jalreno.ads;

import android.os.PowerManager;

import java.util.TimerTask;

class AdapterVisibilityTask extends TimerTask {
    final OfferwallAdapter adapter;
    final PowerManager powerManager;

    AdapterVisibilityTask(OfferwallAdapter adapter, PowerManager powerManager) {
        this.adapter = adapter;
        this.powerManager = powerManager;
    }

    @Override
    public void run() {
        // Each failed check returns early and leaves the timer running, so the next tick checks
        // again.
        if (!Helpers.isViewVisible(adapter.listView)) return;
        if (!adapter.listView.hasWindowFocus()) return;
        if (!Helpers.isScreenOn(powerManager)) return;
        // Stopping the timer before loading makes offers load once, not on every later tick.
        Helpers.stopTimer(adapter.refreshTimer);
        adapter.refreshTimer = null;
        adapter.loadOffers();
    }
}
