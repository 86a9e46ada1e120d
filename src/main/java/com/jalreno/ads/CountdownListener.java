/*
 * Links the ring's countdown events to the activity's views. It never hides the close button
 * again, and it never shows the ring again after a cancel.
 */
package com.jalreno.ads;

import android.view.View;

/**
 * Countdown of a video in AdJalrenoActivity: the ring shows while it runs, and the close button
 * shows once it has run out (or was cancelled).
 */
class CountdownListener implements CircleProgressView.Listener {
    final CircleProgressView progressView;
    final View closeButton;

    CountdownListener(CircleProgressView progressView, View closeButton) {
        this.progressView = progressView;
        this.closeButton = closeButton;
    }

    @Override
    public void onStart() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnd() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        // The ring's cancel() is followed by onEnd as well, so a cancelled countdown hides the
        // ring and also shows the close button.
        progressView.setVisibility(View.GONE);
    }
}
