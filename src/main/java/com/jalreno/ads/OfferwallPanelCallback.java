/*
 * Ties the sliding panel's show and hide events to the OfferwallView inside its layout, reached
 * through EmbeddedOfferwallLayout.owner.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.view.View;

/**
 * Listener of a hidden offerwall panel (SlidingPanel). headerView is the panel built by
 * OfferwallView.createHeaderView, an EmbeddedOfferwallLayout.
 */
class OfferwallPanelCallback implements AdLayoutCallback {
    final View headerView;
    final Activity activity;

    OfferwallPanelCallback(View headerView, Activity activity) {
        this.headerView = headerView;
        this.activity = activity;
    }

    /**
     * Opening the offerwall shows an ad, so clicks are allowed again. A list that is still empty
     * (offline or a failed request) asks for offers again.
     */
    @Override
    public void onShown() {
        // Static, so this applies to every ad, not only this panel.
        AdSdkCore.redirectAllowed = true;
        // The cast holds only for views built by createHeaderView; any other view throws
        // ClassCastException.
        OfferwallView offerwall = ((EmbeddedOfferwallLayout) headerView).owner;
        // A list that already has items is left alone, and without a network no new request is
        // tried.
        if (offerwall.adapter.getCount() == 0 && Utils.isNetworkAvailable(activity)) {
            // Clearing requested lets polling resume; scheduleRefresh stops the old timer before
            // starting a new one.
            offerwall.requested = false;
            offerwall.scheduleRefresh();
        }
    }

    /**
     * The closed offerwall goes back to the top of its list for the next opening.
     */
    @Override
    public void onHidden() {
        ((EmbeddedOfferwallLayout) headerView).owner.listView.setSelection(0);
    }
}
