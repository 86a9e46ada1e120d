/*
 * A LinearLayoutCompat that paints one extra drawable on top of its children. The constructor
 * reads the foreground, its gravity and the padding flag from XML, and setForeground wires the
 * drawable's callback and state. Size, layout and drawable changes raise foregroundBoundsChanged;
 * draw() then fits the drawable into the view's box, with or without padding, by gravity before
 * painting it. Hotspot, state and jump calls are forwarded so the drawable's touch feedback
 * matches the view.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * LinearLayout that draws a foreground drawable over its children, placed by the foreground
 * gravity either over the whole view or inside its padding.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Null when no foreground is set; draw() then only draws the layout.
     */
    private Drawable foreground;
    /**
     * Reused rectangles: selfBounds is the box the drawable is fitted into, and overlayBounds
     * receives the result of Gravity.apply. Keeping them as fields means draw() allocates nothing.
     */
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    /**
     * 119 is Gravity.FILL, so by default the foreground is stretched over the whole container.
     */
    private int foregroundGravity = Gravity.FILL;
    /**
     * Read in the constructor. When true, draw() uses the whole view box; when false, it shrinks
     * the box by the padding. Changing it later takes effect only at the next bounds recompute.
     */
    protected boolean foregroundInsidePadding = true;
    /**
     * Set by size, layout or foreground changes; draw() recomputes the foreground bounds only
     * while it is set, then clears it.
     */
    boolean foregroundBoundsChanged = false;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no theme style attribute is consulted.
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values come from the XML set and from the style named by defStyleAttr. defStyleRes is 0,
        // so there is no fallback style resource.
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        // If the attribute is absent, the current gravity (FILL) is kept.
        this.foregroundGravity = typedArray.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        // The foreground is set after the gravity has been read, so setForeground already sees the
        // XML gravity.
        Drawable drawable = typedArray.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            setForeground(drawable);
        }
        // Defaults to true, so the foreground covers the padding unless this is turned off.
        this.foregroundInsidePadding = typedArray.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        // Recycling returns the TypedArray to the framework, so it must not be read after this
        // line.
        typedArray.recycle();
    }

    @Override // android.view.View
    public void draw(Canvas canvas) {
        // The foreground is drawn after super.draw so it lies above the children.
        super.draw(canvas);
        // Read into a local once; null skips all foreground work.
        Drawable drawable = this.foreground;
        if (drawable != null) {
            if (this.foregroundBoundsChanged) {
                // Cleared before computing, so each change causes one recompute and later draws
                // reuse the stored bounds.
                this.foregroundBoundsChanged = false;
                Rect container = this.selfBounds;
                Rect bounds = this.overlayBounds;
                // The container is in view-local coordinates: a view with left 10 and right 110
                // gives a width of 100.
                int right = getRight() - getLeft();
                int bottom = getBottom() - getTop();
                if (this.foregroundInsidePadding) {
                    container.set(0, 0, right, bottom);
                } else {
                    // Example: a width of 100 with 8 padding on every side gives the box (8, 8,
                    // 92, bottom - 8).
                    container.set(getPaddingLeft(), getPaddingTop(), right - getPaddingRight(), bottom - getPaddingBottom());
                }
                // Gravity.apply places a rectangle of the drawable's intrinsic size inside the
                // box. With FILL it takes the whole box, for example all 100 pixels of width.
                Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, bounds);
                drawable.setBounds(bounds);
            }
            // Painted on every draw, whether or not a recompute happened.
            drawable.draw(canvas);
        }
    }

    /**
     * Drawable.setHotspot exists from API 21, hence the target annotation.
     */
    @Override // android.view.View
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable drawable = this.foreground;
        if (drawable != null) {
            // The touch point is forwarded so the drawable's hotspot, for example a ripple's
            // origin, follows the finger.
            drawable.setHotspot(x, y);
        }
    }

    @Override // android.view.View
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = this.foreground;
        // Only stateful drawables are given the view's state; others would not use it.
        if (drawable != null && drawable.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return this.foreground;
    }

    @Override
    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    @Override // android.view.View
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.foreground;
        if (drawable != null) {
            // Skips any running state-change animation, so the foreground shows its final state at
            // once, as the view's own drawables do.
            drawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // ORed in so a pending recompute is not lost when a later layout reports no change.
        this.foregroundBoundsChanged = changed | this.foregroundBoundsChanged;
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change forces a recompute at the next draw, because the box depends on width
        // and height.
        this.foregroundBoundsChanged = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same drawable again is a no-op, so no layout or redraw is requested.
        if (this.foreground != drawable) {
            Drawable oldForeground = this.foreground;
            if (oldForeground != null) {
                // The old drawable is detached so it no longer invalidates or schedules work on
                // this view.
                oldForeground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }
            this.foreground = drawable;
            if (drawable != null) {
                // willNotDraw is cleared so draw() runs even when the layout has nothing else to
                // draw.
                setWillNotDraw(false);
                // The field is assigned before the callback is set, so verifyDrawable already
                // accepts the drawable when it first invalidates.
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // The new drawable starts in the view's current state rather than its default
                    // one.
                    drawable.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL) {
                    drawable.getPadding(new Rect());
                }
            } else {
                setWillNotDraw(true);
            }
            // A new drawable gets its bounds at the next draw, even when the size stays the same.
            this.foregroundBoundsChanged = true;
            // Layout and then invalidate, so the new drawable is given bounds and painted.
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        // The comparison uses the raw argument, before the defaults below are added. Passing
        // CENTER_VERTICAL twice therefore runs the body twice, because the stored value is
        // 8388627.
        if (this.foregroundGravity != foregroundGravity) {
            // With no horizontal bits, START (8388611) is added; with no vertical bits, TOP (48)
            // is added. For example, CENTER_VERTICAL (16) becomes 8388627.
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & foregroundGravity) == 0) {
                foregroundGravity |= Gravity.START;
            }
            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }
            this.foregroundGravity = foregroundGravity;
            if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
                Rect rect = new Rect();
                this.foreground.getPadding(rect);
            }
            requestLayout();
        }
    }

    @Override // android.view.View
    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting the foreground lets its invalidations and scheduled animation frames reach
        // this view.
        return super.verifyDrawable(drawable) || drawable == this.foreground;
    }
}
