/*
 * Chains an AdAction after an animation. Android also calls onAnimationEnd after a cancel, so a
 * cancelled animation still runs the action.
 */
package com.jalreno.ads;

import android.animation.Animator;

/**
 * Runs the action, if any, when the animation ends.
 */
class AnimatorEndListener implements Animator.AnimatorListener {
    final AdAction action;

    AnimatorEndListener(AdAction action) {
        this.action = action;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (action != null) {
            action.execute();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
