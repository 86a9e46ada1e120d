package com.jalreno.ads;

import android.content.Context;

/**
 * Runnable that sends one parameter pair through owner.postRequest.
 */
class PostParamTask implements Runnable {
    PostParamTask(HttpRequester owner, Context context, String url, ResponseCallback callback, String key, String value) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.key = key;
        this.value = value;
    }

    final HttpRequester owner;
    final Context context;
    final String url;
    final ResponseCallback callback;
    final String key;
    final String value;

    @Override
    public void run() {
        // Sends the single pair as a one-element array, the same path PostRequestTask uses.
        owner.postRequest(context, url, callback, new StringPair[] {
                new StringPair(key, value)
        });
    }
}
