package com.google.android.material.internal;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

// Exposes the button as checkable and mirrors its checked state to accessibility services.
class a_2 extends a.e.i.a_2 {
    final CheckableImageButton c;

    a_2(CheckableImageButton checkableImageButton) {
        this.c = checkableImageButton;
    }

    @Override
    public void a(View view, a.e.i.a.c info) {
        super.a(view, info);
        // The node is always reported as checkable, and its checked state is read from the button
        // on every call.
        info.a(true);
        info.b(this.c.isChecked());
    }

    @Override
    public void b(View view, AccessibilityEvent accessibilityEvent) {
        super.b(view, accessibilityEvent);
        // Events carry the button's current checked state.
        accessibilityEvent.setChecked(this.c.isChecked());
    }
}
