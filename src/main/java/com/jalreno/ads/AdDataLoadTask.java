/*
 * Swaps the video's web view: posted to the main looper, it destroys the current view and builds a
 * new one for the given URL.
 */
package com.jalreno.ads;

class AdDataLoadTask implements Runnable {
    final VideoResponseHandler owner;
    final String url;

    AdDataLoadTask(VideoResponseHandler owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        Helpers.destroyWebView(owner.parent.webView, false);
        owner.parent.webView = null;
        owner.parent.webView = owner.parent.createWebView(owner.context, url);
    }

}
