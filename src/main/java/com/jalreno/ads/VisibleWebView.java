/*
 * Shows the WebView on attach when showOnAttach is set and hides it as GONE on detach. The
 * attached flag makes a repeated attach a no-op until the next detach.
 */
package com.jalreno.ads;

import android.content.Context;
import android.webkit.WebView;

class VisibleWebView extends WebView {
    boolean showOnAttach = true;

    public VisibleWebView(Context context) {
        super(context);
    }

    private boolean attached;

    @Override
    protected void onAttachedToWindow() {
        if (attached) return;
        super.onAttachedToWindow();
        if (showOnAttach) setVisibility(VISIBLE);
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setVisibility(GONE);
        attached = false;
    }
}
