package com.jalreno.ads;

import android.app.Activity;

/**
 * Posted for later, so the activity is rechecked when it runs and nothing attaches to a finishing
 * activity.
 */
class AdViewCreator implements Runnable {
    final ViewVisibilityTask holder;

    AdViewCreator(ViewVisibilityTask viewVisibilityTask) {
        this.holder = viewVisibilityTask;
    }

    @Override
    public void run() {
        if (this.holder.activity == null || this.holder.activity.isFinishing()) {
            return;
        }

        this.holder.owner.currentWrapper = SlidingPanel.attachToActivity(this.holder.activity, this.holder.title, this.holder.rightSide);
        // The new wrapper becomes the current one and is also kept in the list of all wrappers.
        this.holder.owner.activityWrappers.add(this.holder.owner.currentWrapper);
    }
}
