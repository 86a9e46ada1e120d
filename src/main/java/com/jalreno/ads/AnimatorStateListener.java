/*
 * Forwards a CircleProgressView's animator start, end and cancel events to the view's listener.
 * The listener is read at each event, so one set after the animation begins still hears later
 * events; repeats are ignored.
 */
package com.jalreno.ads;

import android.animation.Animator;

class AnimatorStateListener implements Animator.AnimatorListener {
    final CircleProgressView view;

    AnimatorStateListener(CircleProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // A null listener just drops the event.
        if (this.view.listener != null) {
            this.view.listener.onStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.view.listener != null) {
            this.view.listener.onEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        if (this.view.listener != null) {
            this.view.listener.onCancel();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
