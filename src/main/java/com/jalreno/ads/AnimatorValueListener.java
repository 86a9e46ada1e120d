/*
 * Connects a ValueAnimator to a Mapper by turning each frame's value into text.
 */
package com.jalreno.ads;

import android.animation.ValueAnimator;

/**
 * Passes each animated value to the mapper as a String.
 */
class AnimatorValueListener implements ValueAnimator.AnimatorUpdateListener {
    final Mapper mapper;

    AnimatorValueListener(Mapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mapper != null) {
            // String.valueOf turns an Integer 12 into "12", but it turns a Float into "12.0".
            mapper.apply(String.valueOf(animation.getAnimatedValue()));
        }
    }
}
