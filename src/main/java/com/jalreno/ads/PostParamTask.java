/*
 * Captures a requester, context, URL, callback and one key-value pair, then on run() makes a
 * single postRequest call with them on whichever thread runs it. A fresh StringPair and array are
 * built on each run, so no array is shared with the caller.
 */
package com.jalreno.ads;

import android.content.Context;

/**
 * Runnable that sends one parameter pair through owner.postRequest.
 */
class PostParamTask implements Runnable {
    PostParamTask(HttpRequester owner, Context context, String url, ResponseCallback callback, String clickKey, String clickValue) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.clickKey = clickKey;
        this.clickValue = clickValue;
    }

    final HttpRequester owner;
    final Context context;
    final String url;
    final ResponseCallback callback;
    final String clickKey;
    final String clickValue;

    @Override
    public void run() {
        // Sends the single pair as a one-element array, the same path PostRequestTask uses.
        owner.postRequest(context, url, callback, new StringPair[] {
                new StringPair(clickKey, clickValue)
        });
    }
}
