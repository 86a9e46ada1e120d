/*
 * Animates from 0.0 to 1.0 over 1000 ms with the panel's interpolator, passing each value to a
 * FloatValueConverter.
 */
package com.jalreno.ads;

class FadeInAnimator implements AdAction {
    final SlidingPanel owner;

    FadeInAnimator(SlidingPanel owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        Helpers.animateValue(false, 0.0f, 1.0f, 1000, owner.interpolator, null, new FloatValueConverter(this));
    }
}
