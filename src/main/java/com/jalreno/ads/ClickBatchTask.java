package com.jalreno.ads;

import android.content.Context;

/**
 * Runnable that sends a whole array of click pairs in one postRequest call. The array is held by
 * reference, so changes made before run() are sent.
 */
class ClickBatchTask implements Runnable {
    ClickBatchTask(HttpRequester owner, Context context, String key, ResponseCallback callback, StringPair[] batch) {
        this.owner = owner;
        this.context = context;
        this.key = key;
        this.callback = callback;
        this.batch = batch;
    }

    final HttpRequester owner;
    final Context context;
    final String key;
    final ResponseCallback callback;
    final StringPair[] batch;

    @Override
    public void run() {
        owner.postRequest(context, key, callback, batch);
    }
}
