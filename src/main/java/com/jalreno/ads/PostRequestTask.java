/*
 * Holds the arguments of one postRequest call on HttpRequester and replays them in run(), so the
 * call can be handed to another thread or queue. Unlike PostParamTask it passes the caller's array
 * itself rather than building one.
 */
package com.jalreno.ads;

import android.content.Context;

/**
 * Runnable that sends a whole array of parameter pairs in one postRequest call. The array is held by
 * reference, so changes made before run() are sent.
 */
class PostRequestTask implements Runnable {
    PostRequestTask(HttpRequester owner, Context context, String url, ResponseCallback callback, StringPair[] batch) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.batch = batch;
    }

    final HttpRequester owner;
    final Context context;
    final String url;
    final ResponseCallback callback;
    final StringPair[] batch;

    @Override
    public void run() {
        owner.postRequest(context, url, callback, batch);
    }
}
