package com.jalreno.ads;

/**
 * Runnable that defers owner.getRequest(url, callback) until it is run.
 */
class GetRequestTask implements Runnable {
    GetRequestTask(HttpRequester owner, String url, ResponseCallback callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    final HttpRequester owner;
    final String url;
    final ResponseCallback callback;

    @Override
    public void run() {
        owner.getRequest(url, callback);
    }
}
