/*
 * Each value is parsed as an int and written into the view's layout params; setLayoutParams then
 * requests a new layout.
 */
package com.jalreno.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the view's layout height to each animated value (a decimal integer string).
 */
class LayoutHeightSetter implements Mapper {
    final View view;

    LayoutHeightSetter(View view) {
        this.view = view;
    }

    @Override
    public Object apply(Object value) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A non-numeric string throws NumberFormatException, and a non-String value throws
        // ClassCastException.
        layoutParams.height = Integer.parseInt((String) value);
        view.setLayoutParams(layoutParams);
        return null;
    }
}
