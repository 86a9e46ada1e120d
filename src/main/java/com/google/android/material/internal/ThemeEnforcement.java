/*
 * Pass-through to Context.obtainStyledAttributes with the same set, attribute ids, default style
 * attribute and default style resource. Callers must recycle the returned TypedArray, as
 * ForegroundLinearLayout does.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

// Reads a widget's styled attributes from its XML attributes, default style attribute and default style.
public final class ThemeEnforcement {

    public static TypedArray obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
    }
}
