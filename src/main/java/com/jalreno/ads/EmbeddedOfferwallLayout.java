/*
 * Root layout of an embedded offerwall that ties the owner's refresh cycle to window attachment.
 * Attaching clears owner.requested and schedules a refresh. Detaching sets requested, stops and
 * drops the timer, then after super destroys and drops the web view.
 */
package com.jalreno.ads;

import android.content.Context;
import android.widget.RelativeLayout;

class EmbeddedOfferwallLayout extends RelativeLayout {
    final OfferwallView owner;

    public EmbeddedOfferwallLayout(OfferwallView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        owner.requested = false;
        owner.scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        owner.requested = true;
        Helpers.stopTimer(owner.timer);
        owner.timer = null;
        super.onDetachedFromWindow();
        Helpers.destroyWebView(owner.webView, true);
        owner.webView = null;
    }
}
