/*
 * Acts only when a view's alpha animation ends, because its start, cancel and repeat callbacks are
 * empty. Android also calls onAnimationEnd after a cancel, so a cancelled fade-out still hides the
 * view and still runs the follow-up.
 */
package com.jalreno.ads;

import android.animation.Animator;
import android.view.View;

/**
 * End of a fadeView animation: a view faded out is hidden (GONE), then onEnd runs if set.
 */
class AlphaEndListener implements Animator.AnimatorListener {
    final View view;
    final float targetAlpha;
    final Runnable onEnd;

    AlphaEndListener(View view, float targetAlpha, Runnable onEnd) {
        this.view = view;
        this.targetAlpha = targetAlpha;
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The comparison is exact, so only a fade to exactly 0 hides the view; a fade to 0.5, for
        // example, leaves it visible.
        if (targetAlpha == 0) {
            view.setVisibility(View.GONE);
        }
        if (onEnd != null) {
            onEnd.run();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
