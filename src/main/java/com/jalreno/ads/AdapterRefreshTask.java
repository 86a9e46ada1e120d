/*
 * Runnable that applies a new item list to an OfferwallAdapter: it records the count, caps maxAds
 * when the list is short, recomputes ad positions, passes the list to adAdapter and refreshes the
 * layout.
 */
package com.jalreno.ads;

import java.util.ArrayList;

class AdapterRefreshTask
implements Runnable {
    final OfferwallAdapter adapter;
    final ArrayList items;

    AdapterRefreshTask(OfferwallAdapter adapter, ArrayList items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        this.adapter.adCount = this.items.size();
        if (this.items.size() < this.adapter.getAdCount()) {
            this.adapter.maxAds = this.items.size();
        }
        this.adapter.computeAdPositions();
        this.adapter.adAdapter.setItems(this.items);
        this.adapter.refreshLayout();
    }
}
