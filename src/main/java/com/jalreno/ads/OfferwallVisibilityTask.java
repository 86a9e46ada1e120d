/*
 * Runs on the timer of an OfferwallView and shares that view's requested flag, list view and timer
 * field. Each tick either ends the task, waits for a later tick, or stops the view's timer and
 * starts its single offer load.
 */
package com.jalreno.ads;

import android.os.PowerManager;

import java.util.TimerTask;

/**
 * Poll of one OfferwallView, the counterpart of AdapterVisibilityTask: offers are requested once
 * the list is visible, focused and the screen is on.
 */
class OfferwallVisibilityTask extends TimerTask {
    final OfferwallView offerwall;
    final PowerManager powerManager;

    OfferwallVisibilityTask(OfferwallView offerwall, PowerManager powerManager) {
        this.offerwall = offerwall;
        this.powerManager = powerManager;
    }

    @Override
    public void run() {
        // A detached panel sets requested; nothing more is polled for it.
        if (offerwall.requested) {
            cancel();
            return;
        }
        // Any failed check returns with no side effects, leaving the task to its timer.
        if (!Helpers.isViewVisible(offerwall.listView)) return;
        if (!offerwall.listView.hasWindowFocus()) return;
        if (!Helpers.isScreenOn(powerManager)) return;
        Helpers.stopTimer(offerwall.timer);
        offerwall.timer = null;
        offerwall.loadOffers();
    }
}
