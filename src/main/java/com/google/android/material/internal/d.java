package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.P;

import b.b.b.b.i_2;

/**
 * LinearLayout that draws a foreground drawable over its children, placed by the foreground
 * gravity either over the whole view or inside its padding.
 */
public class d extends P {
    private Drawable p;
    private final Rect q_2 = new Rect();
    private final Rect r = new Rect();
    /**
     * 119 is Gravity.FILL, so by default the foreground is stretched over the whole container.
     */
    private int s = 119;
    protected boolean t = true;
    /**
     * Set by size, layout or foreground changes; draw() recomputes the foreground bounds only
     * while it is set, then clears it.
     */
    boolean u = false;

    public d(Context context) {
        this(context, null);
    }

    public d(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public d(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        TypedArray typedArray = h.a(context, attributeSet, i_2.ForegroundLinearLayout, i, 0);
        // If the attribute is absent, the current gravity (FILL) is kept.
        this.s = typedArray.getInt(i_2.ForegroundLinearLayout_android_foregroundGravity, this.s);
        Drawable drawable = typedArray.getDrawable(i_2.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            setForeground(drawable);
        }
        // Defaults to true, so the foreground covers the padding unless this is turned off.
        this.t = typedArray.getBoolean(i_2.ForegroundLinearLayout_foregroundInsidePadding, true);
        typedArray.recycle();
    }

    @Override // android.view.View
    public void draw(Canvas canvas) {
        // The foreground is drawn after super.draw so it lies above the children.
        super.draw(canvas);
        Drawable drawable = this.p;
        if (drawable != null) {
            if (this.u) {
                this.u = false;
                Rect container = this.q_2;
                Rect bounds = this.r;
                // The container is in view-local coordinates: a view with left 10 and right 110
                // gives a width of 100.
                int right = getRight() - getLeft();
                int bottom = getBottom() - getTop();
                if (this.t) {
                    container.set(0, 0, right, bottom);
                } else {
                    container.set(getPaddingLeft(), getPaddingTop(), right - getPaddingRight(), bottom - getPaddingBottom());
                }
                Gravity.apply(this.s, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, bounds);
                drawable.setBounds(bounds);
            }
            drawable.draw(canvas);
        }
    }

    @Override // android.view.View
    @TargetApi(21)
    public void drawableHotspotChanged(float f, float f2) {
        super.drawableHotspotChanged(f, f2);
        Drawable drawable = this.p;
        if (drawable != null) {
            drawable.setHotspot(f, f2);
        }
    }

    @Override // android.view.View
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = this.p;
        if (drawable != null && drawable.isStateful()) {
            this.p.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return this.p;
    }

    @Override
    public int getForegroundGravity() {
        return this.s;
    }

    @Override // android.view.View
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.p;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // ORed in so a pending recompute is not lost when a later layout reports no change.
        this.u = z | this.u;
    }

    @Override // android.view.View
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        this.u = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (this.p != drawable) {
            Drawable oldForeground = this.p;
            if (oldForeground != null) {
                // The old drawable is detached so it no longer invalidates or schedules work on
                // this view.
                oldForeground.setCallback(null);
                unscheduleDrawable(this.p);
            }
            this.p = drawable;
            if (drawable != null) {
                // willNotDraw is cleared so draw() runs even when the layout has nothing else to
                // draw.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (this.s == 119) {
                    drawable.getPadding(new Rect());
                }
            } else {
                setWillNotDraw(true);
            }
            // A new drawable gets its bounds at the next draw, even when the size stays the same.
            this.u = true;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int i) {
        if (this.s != i) {
            // With no horizontal bits, START (8388611) is added; with no vertical bits, TOP (48)
            // is added. For example, CENTER_VERTICAL (16) becomes 8388627.
            if ((8388615 & i) == 0) {
                i |= 8388611;
            }
            if ((i & 112) == 0) {
                i |= 48;
            }
            this.s = i;
            if (this.s == 119 && this.p != null) {
                Rect rect = new Rect();
                this.p.getPadding(rect);
            }
            requestLayout();
        }
    }

    @Override // android.view.View
    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting the foreground lets its invalidations and scheduled animation frames reach
        // this view.
        return super.verifyDrawable(drawable) || drawable == this.p;
    }
}
