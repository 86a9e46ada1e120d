/*
 * Builds a fresh three-part AnimationSet on every tap and starts it on the strip. Because
 * startAnimation replaces the running animation, a tap in the middle of one restarts it from the
 * beginning.
 */
package com.jalreno.ads;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * A tap on the logo slides the hidden "Ads by AdJalreno Network" strip in from its base offset,
 * keeps it shown for 3 s and fades it out again.
 */
class SlideClickListener implements View.OnClickListener {
    final int textBaseMargin;
    final RelativeLayout textBanner;

    SlideClickListener(int textBaseMargin, RelativeLayout textBanner) {
        this.textBaseMargin = textBaseMargin;
        this.textBanner = textBanner;
    }

    @Override
    public void onClick(View view) {
        // The slide runs from -textBaseMargin pixels to the strip's laid-out place; with a margin
        // of 200 the strip moves 200 px right during the first 300 ms.
        TranslateAnimation slideIn = new TranslateAnimation(-textBaseMargin, 0, 0, 0);
        slideIn.setDuration(300);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The fade-out starts at 3300 ms, 3000 ms after the fade-in ends, and finishes at 3600 ms.
        fadeOut.setStartOffset(3300);
        fadeOut.setDuration(300);
        // fillAfter reaches every child, so the strip ends hidden, as it started.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideIn);
        set.addAnimation(fadeIn);
        set.addAnimation(fadeOut);
        set.setFillAfter(true);
        textBanner.startAnimation(set);
    }
}
