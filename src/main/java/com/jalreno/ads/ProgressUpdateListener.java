/*
 * Redraws a CircleProgressView on each animator frame. It draws progress from the view's
 * initialValue to the current animated value onto its canvas, then sets the bitmap again so the
 * view shows the result.
 */
package com.jalreno.ads;

import android.animation.ValueAnimator;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CircleProgressView holder;

    ProgressUpdateListener(CircleProgressView holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Parsing the string form accepts any Number the animator produces.
        float value = Float.parseFloat(animation.getAnimatedValue().toString());
        holder.drawProgress(holder.canvas, holder.paint, holder.initialValue * 1.0f, value);
        holder.setImageBitmap(holder.bitmap);
    }
}
