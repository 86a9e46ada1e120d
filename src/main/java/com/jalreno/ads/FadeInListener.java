/*
 * Second half of an image swap: once the fade-out started by ImageFadeTask ends, the new bitmap is
 * set on the request's view and faded in over one second.
 */
package com.jalreno.ads;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {
    final ImageFadeTask imageTask;

    FadeInListener(ImageFadeTask imageTask) {
        this.imageTask = imageTask;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The request or its view may have been cleared in the meantime. In that case nothing is
        // shown.
        if (imageTask.request == null || imageTask.request.imageView == null) {
            return;
        }
        imageTask.request.imageView.setImageBitmap(imageTask.bitmap);
        // This animation replaces the fade-out, which had left the view held at alpha 0; fillAfter
        // keeps it at full opacity once it ends.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        imageTask.request.imageView.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
