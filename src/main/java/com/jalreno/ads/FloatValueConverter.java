/*
 * Turns a Mapper call into setting the owner's arrow alpha from a string and redrawing the owner.
 */
package com.jalreno.ads;

class FloatValueConverter implements Mapper {
    final FadeInAnimator fadeInAnimator;

    FloatValueConverter(FadeInAnimator fadeInAnimator) {
        this.fadeInAnimator = fadeInAnimator;
    }

    @Override
    public Object apply(Object obj) {
        return applyFloatValue((String) obj);
    }

    public Void applyFloatValue(String str) {
        // Float.parseFloat throws NumberFormatException for non-numeric text and
        // NullPointerException for null, leaving arrowAlpha unchanged.
        this.fadeInAnimator.owner.arrowAlpha = Float.parseFloat(str);
        this.fadeInAnimator.owner.invalidate();
        return null;
    }
}
