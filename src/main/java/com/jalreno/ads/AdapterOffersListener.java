package com.jalreno.ads;

import android.util.Log;

import org.json.JSONArray;

class AdapterOffersListener implements JsonListener {
    final OfferwallAdapter adapter;
    AdapterOffersListener(OfferwallAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onResult(JSONArray offers) {
        // Saved as the last instance's remote settings before the adapter gets them.
        AdSdkCore.lastInstance.remoteSettings = offers;
        adapter.onOffersLoaded(offers);
    }

    @Override
    public void onError(String msg) {
        // Errors are only logged and the adapter is not told.
        Helpers.log(Log.ERROR, msg);
    }
}
