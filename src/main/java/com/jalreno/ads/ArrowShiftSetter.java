/*
 * Mapper that stores each animated integer as the panel's arrow shift, then asks the peek image to
 * lay out again so the arrow moves with every frame.
 */
package com.jalreno.ads;

class ArrowShiftSetter implements Mapper {
    final SlidingPanel owner;

    ArrowShiftSetter(SlidingPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object arg) {
        // Any argument that is not a String throws ClassCastException here.
        return applyStringValue((String) arg);
    }

    public Void applyStringValue(String arg) {
        // The argument must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException.
        owner.arrowShift = Integer.parseInt(arg);
        owner.getPeekImage().requestLayout();
        return null;
    }
}
