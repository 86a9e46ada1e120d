/*
 * Accessibility delegate for one NavigationMenuItemView. Each time node info is built, it marks
 * the node checkable or not from the view's checkable field, so setCheckable changes show up the
 * next time services query the node.
 */
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

// Reports whether the navigation item is checkable to accessibility services.
class NavigationMenuItemAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Read on every node-info call rather than copied, so later setCheckable calls are reflected.
     */
    final NavigationMenuItemView itemView;

    NavigationMenuItemAccessibilityDelegate(NavigationMenuItemView navigationMenuItemView) {
        this.itemView = navigationMenuItemView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        // Super fills in the default node info before checkability is set over it.
        super.onInitializeAccessibilityNodeInfo(view, info);
        // Checkability follows the view's checkable field on every call.
        info.setCheckable(this.itemView.checkable);
    }
}
