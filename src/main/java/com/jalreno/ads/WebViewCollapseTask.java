package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Collapses the web view of its BannerCollapseTask, with duration 700.
 */
class WebViewCollapseTask implements Callable<Void> {
    final BannerCollapseTask host;
    WebViewCollapseTask(BannerCollapseTask host) { this.host = host; }

    @Override
    public Void call() {
        Helpers.collapseView(host.webView, 700);
        return null;
    }
}
