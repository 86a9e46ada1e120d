package com.jalreno.ads;

import android.content.Context;

/**
 * Runnable that reports one click through owner.postRequest.
 */
class ClickTrackTask implements Runnable {
    ClickTrackTask(HttpRequester owner, Context context, String key, ResponseCallback callback, String clickKey, String clickValue) {
        this.owner = owner;
        this.context = context;
        this.key = key;
        this.callback = callback;
        this.clickKey = clickKey;
        this.clickValue = clickValue;
    }

    final HttpRequester owner;
    final Context context;
    final String key;
    final ResponseCallback callback;
    final String clickKey;
    final String clickValue;

    @Override
    public void run() {
        // Sends the single click as a one-element batch, the same path ClickBatchTask uses.
        owner.postRequest(context, key, callback, new StringPair[] {
                new StringPair(clickKey, clickValue)
        });
    }
}
