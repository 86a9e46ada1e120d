/*
 * Defers one call: when run, it hands the stored list view to AdJalrenoSDK.showDeferredOfferwall
 * and returns null.
 */
package com.jalreno.ads;

import android.widget.ListView;

import java.util.concurrent.Callable;

final class ListViewCallTask implements Callable {
    final ListView listView;

    ListViewCallTask(ListView view) {
        this.listView = view;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.showDeferredOfferwall(listView);
        return null;
    }
}
