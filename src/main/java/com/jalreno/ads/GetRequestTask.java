/*
 * Captures the arguments of an HttpRequester.getRequest call so the request can run wherever this
 * Runnable is executed. Nothing is sent until run().
 */
package com.jalreno.ads;

/**
 * Runnable that defers owner.getRequest(result, callback) until it is run.
 */
class GetRequestTask implements Runnable {
    GetRequestTask(HttpRequester owner, String result, ResponseCallback callback) {
        this.owner = owner;
        this.result = result;
        this.callback = callback;
    }

    final HttpRequester owner;
    final String result;
    final ResponseCallback callback;

    @Override
    public void run() {
        owner.getRequest(result, callback);
    }
}
