/*
 * White layout that fills its parent and starts hidden. While it is shown, it swallows every touch
 * so views behind it get none.
 */
package com.jalreno.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

class BlockingLayout extends RelativeLayout {
    public BlockingLayout(Context c) {
        super(c);
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        // Starts invisible, so it only covers and blocks the screen after a caller makes it
        // visible.
        setVisibility(INVISIBLE);
    }

    // Consumes every touch so views underneath never receive it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
