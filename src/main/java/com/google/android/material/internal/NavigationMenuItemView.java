package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

// A navigation menu row; e reports to accessibility services whether it is checkable.
public class NavigationMenuItemView extends d {
    // Whether the item is checkable.
    boolean y;

    public NavigationMenuItemView(Context context) {
        this(context, null);
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAccessibilityDelegate(new e(this).getBridge());
    }

    public void setCheckable(boolean checkable) {
        if (this.y != checkable) {
            this.y = checkable;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
}
