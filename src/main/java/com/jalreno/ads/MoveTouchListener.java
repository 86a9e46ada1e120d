/*
 * Returning true only for ACTION_MOVE consumes drags, while down and up events still reach the
 * view and form a tap.
 */
package com.jalreno.ads;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows move events so a banner web view does not scroll; taps pass through.
 */
class MoveTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
