/*
 * Posted after a row is bound, it animates the row view's alpha up to 1 over 500 ms.
 */
package com.jalreno.ads;

import android.view.View;

/**
 * Fades a freshly bound offer row in from the alpha 0 that bindView gave it.
 */
class FadeInRunnable implements Runnable {
    final View view;

    FadeInRunnable(OfferwallListAdapter adapter, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().alpha(1.0f).setDuration(500).start();
    }
}
