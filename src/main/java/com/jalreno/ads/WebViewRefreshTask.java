package com.jalreno.ads;

import java.util.concurrent.Callable;

/**
 * Collapses the web view of its DelayedWebViewCollapseTask, with duration 700.
 */
class WebViewRefreshTask implements Callable<Void> {
    final DelayedWebViewCollapseTask host;
    WebViewRefreshTask(DelayedWebViewCollapseTask host) { this.host = host; }

    @Override
    public Void call() {
        Helpers.collapseView(host.webView, 700);
        return null;
    }
}
