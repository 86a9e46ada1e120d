/*
 * Finishes a sliding panel's show or hide animation. It detaches itself from the animator and
 * clears the panel's animator reference. It then sets the shadow layout's final visibility and
 * alpha, and notifies the panel's listener if one is set.
 */
package com.jalreno.ads;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

class AnimationEndListener implements Animator.AnimatorListener {
    final SlidingPanel panel;
    final boolean show;

    AnimationEndListener(SlidingPanel panel, boolean show) {
        this.panel = panel;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removing every listener first means this handler cannot run again for the same animator.
        animation.removeAllListeners();
        panel.animator = null;
        RelativeLayout shadow = panel.getShadowLayout();
        // Without a shadow layout, neither the shadow nor the listener is updated.
        if (shadow == null) return;
        if (!show) {
            shadow.setVisibility(View.INVISIBLE);
            shadow.setAlpha(0f);
            if (panel.listener != null) panel.listener.onHidden();
        } else {
            shadow.setVisibility(View.VISIBLE);
            shadow.setAlpha(0.7f);
            if (panel.listener != null) panel.listener.onShown();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
