/*
 * Per-row click listener built with that row's data map. It passes the tapped view and the map to
 * animateItemIn, with the adapter's context.
 */
package com.jalreno.ads;

import android.view.View;

import java.util.HashMap;

/**
 * Tap on a clickable offer row: the row blinks, then the click is tracked (animateItemIn).
 */
class ItemClickListener implements View.OnClickListener {
    final OfferwallListAdapter adapter;
    final HashMap item;

    ItemClickListener(OfferwallListAdapter adapter, HashMap item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        OfferwallListAdapter.animateItemIn(adapter.context, v, item);
    }
}
