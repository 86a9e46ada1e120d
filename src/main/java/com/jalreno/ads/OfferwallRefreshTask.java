/*
 * Callable that starts the adapter's refresh timer and returns null, since it produces no result.
 */
package com.jalreno.ads;

import java.util.concurrent.Callable;

class OfferwallRefreshTask implements Callable<Void> {
    final OfferwallAdapter adapter;
    OfferwallRefreshTask(OfferwallAdapter adapter) { this.adapter = adapter; }

    @Override
    public Void call() {
        adapter.startRefreshTimer();
        return null;
    }
}
