/*
 * Quintic ease-out curve for animations: it moves fast at first and slows to a stop.
 */
package com.jalreno.ads;

import android.animation.TimeInterpolator;

class QuinticEaseOutInterpolator implements TimeInterpolator {
    final SlidingPanel owner;
    QuinticEaseOutInterpolator(SlidingPanel owner) { this.owner = owner; }

    @Override
    public float getInterpolation(float input) {
        // Computes (t−1)^5+1, which maps 0 to 0 and 1 to 1. At 0.5 it is already 0.96875.
        return (float) Math.pow(input - 1, 5) + 1;
    }
}
