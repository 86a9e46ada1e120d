/*
 * Receives the answer to an offers request: a successful JSONArray is stored on the SDK's
 * initialized instance and then handed to the OfferwallAdapter, while a failure is only logged.
 */
package com.jalreno.ads;

import android.util.Log;

import org.json.JSONArray;

class AdapterOffersListener implements JsonListener {
    final OfferwallAdapter adapter;
    AdapterOffersListener(OfferwallAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onResult(JSONArray offers) {
        // Saved as the initialized instance's offers before the adapter gets them.
        AdSdkCore.initializedInstance.offers = offers;
        adapter.onOffersLoaded(offers);
    }

    @Override
    public void onError(String msg) {
        // Errors are only logged and the adapter is not told.
        Helpers.log(Log.ERROR, msg);
    }
}
