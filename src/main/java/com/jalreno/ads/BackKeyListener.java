/*
 * Installed as a view's key listener. Returning false passes the key on to other handlers, and
 * returning true stops it here.
 */
package com.jalreno.ads;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back closes an open hidden offerwall. With the panel closed, Back goes on to the activity.
 */
class BackKeyListener implements View.OnKeyListener {
    final SlidingPanel panel;

    BackKeyListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || !panel.isOpen()) {
            return false;
        }
        // Both the press and the release are consumed; the panel closes on the release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Closing only on ACTION_UP starts the close animation once, not again on the press.
            panel.setOpenAnimated(false);
        }
        return true;
    }
}
