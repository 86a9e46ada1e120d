/*
 * A foreground-capable linear layout used as a menu row, holding a checkable flag. Construction
 * installs the delegate that reads the flag. setCheckable changes it and sends a content-changed
 * event so services read the node again.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.ViewCompat;

// A navigation menu row; NavigationMenuItemAccessibilityDelegate reports to accessibility services whether it is
// checkable.
public class NavigationMenuItemView extends ForegroundLinearLayout {
    // Whether the item is checkable.
    boolean checkable;

    public NavigationMenuItemView(Context context) {
        this(context, null);
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no theme style attribute is consulted.
        this(context, attrs, 0);
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setAccessibilityDelegate(this, new NavigationMenuItemAccessibilityDelegate(this));
    }

    public void setCheckable(boolean checkable) {
        // Calls with the current value return early, so no event is sent.
        if (this.checkable != checkable) {
            this.checkable = checkable;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
}
