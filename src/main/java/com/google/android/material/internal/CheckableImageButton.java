/*
 * An image button that keeps its own checked flag and announces each change with a content-changed
 * accessibility event. The delegate installed at construction reads the flag back into node info
 * and events, so services see the same state the button holds.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

// An ImageButton with a checked state, which CheckableImageButtonAccessibilityDelegate reports to accessibility
// services.
public class CheckableImageButton extends ImageButton implements Checkable {
    /**
     * Starts false and is changed only through setChecked or toggle.
     */
    private boolean checked;

    public CheckableImageButton(Context context) {
        this(context, null);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        // Without an explicit style, the platform image button style attribute is used.
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setAccessibilityDelegate(this, new CheckableImageButtonAccessibilityDelegate(this));
    }

    @Override
    public void setChecked(boolean checked) {
        // Calls with the current value do nothing, so no redundant accessibility event is sent.
        if (this.checked != checked) {
            this.checked = checked;
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a toggle also sends the accessibility event.
        setChecked(!this.checked);
    }

}
