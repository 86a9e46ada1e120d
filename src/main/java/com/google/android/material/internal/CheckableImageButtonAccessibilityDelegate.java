/*
 * Accessibility delegate bound to one CheckableImageButton. Each time the framework builds node
 * info or an event for the view, it reads the button's current flag instead of caching it. The
 * reported state therefore follows setChecked with no extra updates.
 */
package com.google.android.material.internal;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

// Exposes the button as checkable and mirrors its checked state to accessibility services.
class CheckableImageButtonAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * The button whose flag is read; the view argument of the callbacks is not used for that.
     */
    final CheckableImageButton button;

    CheckableImageButtonAccessibilityDelegate(CheckableImageButton checkableImageButton) {
        this.button = checkableImageButton;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        // Super fills in the default node info first, and the checkable fields are then set over
        // it.
        super.onInitializeAccessibilityNodeInfo(view, info);
        // The node is always reported as checkable, and its checked state is read from the button
        // on every call.
        info.setCheckable(true);
        info.setChecked(this.button.isChecked());
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // Events carry the button's current checked state.
        accessibilityEvent.setChecked(this.button.isChecked());
    }
}
