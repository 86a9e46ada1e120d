package com.google.android.material.internal;

import android.view.View;

// Reports whether the navigation item is checkable to accessibility services.
class e extends a.e.i.a_2 {
    final NavigationMenuItemView c;

    e(NavigationMenuItemView navigationMenuItemView) {
        this.c = navigationMenuItemView;
    }

    @Override
    public void a(View view, a.e.i.a.c info) {
        super.a(view, info);
        // Checkability follows the view's y field on every call.
        info.a(this.c.y);
    }
}
