/*
 * Starts an offerwall adapter's refresh timer when its view attaches to a window, and stops and
 * clears that timer when the view detaches.
 */
package com.jalreno.ads;

import android.view.View;

class AdapterAttachListener implements View.OnAttachStateChangeListener {
    final OfferwallAdapter adapter;
    AdapterAttachListener(OfferwallAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!Helpers.isAdsEnabled()) return;
        // Once a load has been requested, reattaching does not start another timer.
        if (adapter.loadRequested) return;
        adapter.startRefreshTimer();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Helpers.stopTimer(adapter.refreshTimer);
        adapter.refreshTimer = null;
    }
}
