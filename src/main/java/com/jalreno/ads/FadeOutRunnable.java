/*
 * One instance drives a two-phase fade, and the fading flag picks the phase, so the same object
 * must be the one posted again for the delayed second run.
 */
package com.jalreno.ads;

import android.os.Build;
import android.webkit.WebView;

import java.util.concurrent.Callable;

/**
 * Starts the page's AdJalreno_fadeOut(), which fades the banner out over 500 ms, and calls the
 * callback once that time has passed (the same runnable is posted again for that).
 */
class FadeOutRunnable implements Runnable {
    final WebView webView;
    final Callable callback;
    private boolean fading;

    FadeOutRunnable(WebView webView, Callable callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!fading) {
            fading = true;
            // evaluateJavascript exists from API 19; older devices run the same script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("AdJalreno_fadeOut()", null);
            } else {
                webView.loadUrl("javascript:AdJalreno_fadeOut()");
            }
            webView.postDelayed(this, 500);
            return;
        }
        // With a null callback the second run does nothing, and only the fade remains.
        if (callback == null) {
            return;
        }
        try {
            callback.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
