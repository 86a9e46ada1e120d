/*
 * Converts each animator value to an int through toString and parseInt, so the animator must emit
 * whole numbers; a float value such as "12.5" would throw NumberFormatException. The result
 * becomes the panel offset.
 */
package com.jalreno.ads;

import android.animation.ValueAnimator;

class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final SlidingPanel owner;

    ProgressAnimatorListener(SlidingPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        owner.setOffset(Integer.parseInt(valueAnimator.getAnimatedValue().toString()));
    }
}
