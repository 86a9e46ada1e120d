/*
 * The task re-posts itself on the core's handler until the activity matches, then posts an
 * AdViewCreator that reads this task's fields.
 */
package com.jalreno.ads;

import android.app.Activity;

/**
 * Waits on the main looper until the activity is the SDK's current one and has window focus, then
 * posts the embedding of the offerwall. A finishing activity ends the wait.
 */
class ViewVisibilityTask implements Runnable {
    final AdSdkCore owner;
    final Activity activity;
    /**
     * The offerwall title.
     */
    final String title;
    /**
     * The side flag passed on to SlidingPanel.attachToActivity.
     */
    final boolean rightSide;

    ViewVisibilityTask(AdSdkCore owner, Activity activity, String title, boolean rightSide) {
        this.owner = owner;
        this.activity = activity;
        this.title = title;
        this.rightSide = rightSide;
    }

    @Override
    public void run() {
        // A null or finishing activity ends the retries for good, since nothing re-posts the task
        // after this return.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!Helpers.isSameActiveActivity(activity, owner.activity)) {
            // Retries every 500 ms with no upper limit; only a finishing activity stops the loop.
            owner.handler.postDelayed(this, 500);
            return;
        }
        owner.handler.post(new AdViewCreator(this));
    }
}
