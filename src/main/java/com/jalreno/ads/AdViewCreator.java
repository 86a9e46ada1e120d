/*
 * Runnable that attaches a SlidingPanel to the watcher's activity, then stores it as the owner's
 * current wrapper and adds it to the owner's wrapper list.
 */
package com.jalreno.ads;

import android.app.Activity;

class AdViewCreator implements Runnable {
    final ViewVisibilityTask watcher;

    AdViewCreator(ViewVisibilityTask watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        // A missing or finishing activity gets no panel.
        if (this.watcher.activity == null || this.watcher.activity.isFinishing()) {
            return;
        }

        this.watcher.owner.currentWrapper = SlidingPanel.attachToActivity(this.watcher.activity, this.watcher.title, this.watcher.rightSide);
        this.watcher.owner.activityWrappers.add(this.watcher.owner.currentWrapper);
    }
}
