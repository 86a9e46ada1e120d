/*
 * Slide-out panel that stacks a header view (child 0, the back view) under the activity's content
 * (child 1, the slide view built by wrapWithSlider). Touch events go through onInterceptTouchEvent
 * and onTouchEvent into onDragStart, which only arms a drag from an edge strip near the vertical
 * centre. Horizontal moves then feed setOffset, which clamps currentOffset to 0..getMaxOffset()
 * and fires shown/hidden callbacks. On release a fling or the halfway point picks the target for
 * setOpenState's animator. dispatchDraw repositions the slide view every frame and derives
 * shadows, arrow rotation and dimming from the offset. The static rightSide must be set by
 * wrapWithSlider before construction, as attachToActivity does.
 */
package com.jalreno.ads;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class SlidingPanel
extends FrameLayout {
    /**
     * Side chosen by the last wrapWithSlider call; init copies it into reversed, so each panel
     * keeps the side that was current when it was constructed.
     */
    static boolean rightSide;
    /**
     * Alpha applied to the arrow image on every dispatchDraw.
     */
    float arrowAlpha;
    /**
     * Horizontal shift for the peek image: init starts it at minus 20 dp on the left side and plus
     * 20 dp on the right, and animateIn passes it to Helpers.animateValue with a 0 target.
     */
    int arrowShift;
    /**
     * Running open/close animation; setOpenState cancels it before starting another, and
     * dispatchDraw keeps drawing shadows while it is non-null.
     */
    ValueAnimator animator;
    Context hostContext;
    Paint shadowPaint;
    GradientDrawable shadowDrawable;
    VelocityTracker velocityTracker;
    AdLayoutCallback listener;
    /**
     * Pixels the panel is slid: 0 when closed, getMaxOffset() when fully open; setOffset keeps it
     * in that range.
     */
    int currentOffset;
    boolean reversed;
    boolean open;
    /**
     * Open state captured at ACTION_DOWN; it decides the required swipe direction and how drag
     * distance maps to an offset.
     */
    boolean wasOpenOnDown;
    /**
     * Vertical drift a move may have and still count as horizontal in isHorizontalSwipe.
     */
    int touchSlop;
    /**
     * Gesture phases: tracking means armed by a valid down, swiping means the move has passed
     * pagingTouchSlop and the panel follows the finger.
     */
    boolean swiping;
    /**
     * Distance the finger must travel from the down point before onDragStart starts a swipe.
     */
    int pagingTouchSlop;
    boolean tracking;
    int minFlingVelocity;
    int maxFlingVelocity;
    TimeInterpolator interpolator = new QuinticEaseOutInterpolator(this);
    /**
     * Drag anchor; onDragStart moves it to the latest point once a swipe starts, and onTouchEvent
     * measures distance from it.
     */
    float downX = -1.0f;
    float downY = -1.0f;
    /**
     * Width of the strip where a closed panel can be grabbed, and half the height of the band
     * around getCenterY where any grab must start.
     */
    int edgeWidthDp = 30;
    /**
     * Dim alpha just off the closed position; it falls linearly to 0 at full open.
     */
    int maxShadowAlpha = 175;
    /**
     * Fraction of the slide distance the back view moves in updateShadow.
     */
    float parallaxFactor = 0.25f;
    public SlidingPanel(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * Builds the slide view: the content is layered in a RelativeLayout as transparent
     * BlockingLayout, content, a second BlockingLayout (the shadow layer), handle image and arrow
     * image. getShadowLayout, getPeekImage and getArrowView read indices 2, 3 and 4, so this order
     * must hold.
     */
    static View wrapWithSlider(Activity activity, ViewGroup viewGroup, boolean rightSide) {
        SlidingPanel.rightSide = rightSide;
        Drawable drawable = Helpers.findBackgroundDrawable(viewGroup);
        if (drawable == null) {
            viewGroup.setBackgroundColor(Color.WHITE);
        } else {
            viewGroup.setBackground(drawable);
        }
        ((ViewGroup)viewGroup.getParent()).removeView(viewGroup);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        RelativeLayout relativeLayout2 = new BlockingLayout(activity);
        relativeLayout2.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout2.setVisibility(View.VISIBLE);
        relativeLayout.addView(relativeLayout2);
        relativeLayout.addView(viewGroup);
        relativeLayout.addView(new BlockingLayout(activity));
        // Handle is 20x75 dp, pinned to the left or right parent edge and centred vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(20), Utils.dpToPx(75));
        if (!rightSide) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(layoutParams);
        Bitmap bitmap = AdResources.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAACoAAABuCAYAAABRCoEhAAAAZklEQVR42u3OMQ0AAAgDsKmdfwfggoSkR/+m7XwQUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUVFRUdEbCz1NjpYpYGmdAAAAAElFTkSuQmCC");
        int color = OfferwallAdapter.handleColor;
        // The handle bitmap is tinted only when handleColor differs from Color.LTGRAY; otherwise
        // the decoded bitmap is used as is.
        imageView.setImageBitmap(color != Color.LTGRAY ? Helpers.tintBitmap(bitmap, color, Color.parseColor("#151515")) : bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // On the right side the handle is mirrored around its vertical axis.
        if (rightSide) {
            imageView.setRotationY(180.0f);
        }
        relativeLayout.addView(imageView);
        ImageView imageView2 = new ImageView(activity);
        // Shares the handle's layout params, so the arrow sits over the handle.
        imageView2.setLayoutParams(layoutParams);
        imageView2.setImageBitmap(AdResources.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAACIAAABuCAYAAABC3cHVAAAAWElEQVR42u3OMQ0AAAgDsPlXgdNhg5Ae/Zu2c0FERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERERET+RxZaGcy5vV3dOAAAAABJRU5ErkJggg=="));
        color = OfferwallAdapter.handleArrowColor;
        if (color != Color.WHITE) {
            imageView2.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        // Nearly invisible at first; dispatchDraw replaces the alpha with arrowAlpha on each
        // frame.
        imageView2.setAlpha(0.01f);
        if (rightSide) {
            // The right-side arrow is mirrored and shrunk to 77.5% around a pivot 11 dp in and 36
            // dp down.
            imageView2.setPadding(0, 0, -DisplayUtils.dpToPx(activity, 2), 0);
            imageView2.setPivotX(DisplayUtils.dpToPx(activity, 11));
            imageView2.setPivotY(DisplayUtils.dpToPx(activity, 36));
            imageView2.setRotationY(180.0f);
            imageView2.setScaleX(0.775f);
            imageView2.setScaleY(0.775f);
        } else {
            imageView2.setPadding(0, 0, DisplayUtils.dpToPx(activity, 3), 0);
            imageView2.setPivotX(DisplayUtils.dpToPx(activity, 8));
        }
        relativeLayout.addView(imageView2);
        return relativeLayout;
    }

    static ViewGroup getContentGroup(Activity activity) {
        // Child 0 is the root layout the activity set with setContentView.
        return (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Moves the activity's content into a new panel and makes the panel the content view. The
     * background is read from the content frame before wrapWithSlider detaches the root, so the
     * panel gets the same backdrop behind the header.
     */
    static SlidingPanel attachToActivity(Activity activity, String title, boolean rightSide) {
        ViewGroup viewGroup = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        Drawable drawable = Helpers.findBackgroundDrawable((ViewGroup)viewGroup.getParent());
        View view = SlidingPanel.wrapWithSlider(activity, viewGroup, rightSide);
        View headerView = OfferwallView.createHeaderView(activity, title, rightSide ? 1 : 0, null);
        SlidingPanel slidingPanel = new SlidingPanel(activity);
        // Index order matters: getBackView reads child 0 and getSlideView reads child 1.
        slidingPanel.addView(headerView, 0);
        slidingPanel.addView(view, 1);
        if (drawable == null) {
            slidingPanel.setBackgroundColor(Color.WHITE);
        } else {
            slidingPanel.setBackground(drawable);
        }
        slidingPanel.setListener(new OfferwallPanelCallback(headerView, activity));
        // Focus is requested so key events, Back included, reach BackKeyListener.
        slidingPanel.setFocusableInTouchMode(true);
        slidingPanel.requestFocus();
        slidingPanel.setOnKeyListener(new BackKeyListener(slidingPanel));
        activity.setContentView(slidingPanel);
        return slidingPanel;
    }

    private void animateIn() {
        Helpers.animateValue(true, this.arrowShift, 0.0f, 1000, this.interpolator, new FadeInAnimator(this), new ArrowShiftSetter(this));
    }

    /**
     * The open position leaves 47 dp of the back view uncovered: with a 1080 px back view at
     * density 3, 1080 - 141 = 939 px.
     */
    int getMaxOffset() {
        return this.getBackView().getWidth() - DisplayUtils.dpToPx(this.getContext(), 47);
    }

    public Activity getActivity() {
        return (Activity)this.hostContext;
    }

    View getSlideView() {
        return this.getChildAt(1);
    }

    ImageView getArrowView() {
        return (ImageView)((ViewGroup)this.getSlideView()).getChildAt(4);
    }

    BlockingLayout getShadowLayout() {
        if (this.getSlideView() == null) {
            return null;
        }
        return (BlockingLayout)((ViewGroup)this.getSlideView()).getChildAt(2);
    }

    /**
     * Places the back view with parallax: f runs from 1 when closed to 0 when open, negated on the
     * left side, and the view's left becomes f × max × parallaxFactor. With max 939 on the left
     * side, closed gives a left of -234 and open gives 0.
     */
    void updateShadow() {
        float f = (float)(this.getMaxOffset() - this.currentOffset) / this.getMaxOffset();
        f = !this.reversed ? f * -1.0f : f;
        // Subtracting the current left turns the relative offset call into an absolute placement.
        this.getBackView().offsetLeftAndRight((int)(f * this.getMaxOffset() * this.parallaxFactor) - this.getBackView().getLeft());
    }

    /**
     * Moves the slide view by the change in offset. It fires onShown or onHidden only on the
     * transition into fully open or fully closed.
     */
    void setOffset(int offset) {
        int oldOffset = this.currentOffset;
        this.currentOffset = Math.min(Math.max(0, offset), this.getMaxOffset());
        this.getSlideView().offsetLeftAndRight(-this.currentOffset + oldOffset);
        if (this.open && this.currentOffset == 0) {
            this.open = false;
            if (this.listener != null) {
                this.listener.onHidden();
            }
        } else if (!this.open && this.currentOffset == this.getMaxOffset()) {
            this.open = true;
            if (this.listener != null) {
                this.listener.onShown();
            }
        }
        this.updateShadow();
        this.invalidate();
    }

    /**
     * Reads the static rightSide, so construction must follow wrapWithSlider.
     */
    void init(Context context) {
        this.hostContext = context;
        this.reversed = SlidingPanel.rightSide;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.getContext());
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        this.pagingTouchSlop = viewConfiguration.getScaledPagingTouchSlop();
        this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        int[] colors = new int[]{Color.argb(144, 0, 0, 0), Color.argb(0, 0, 0, 0)};
        // The edge shadow fades from alpha-144 black to transparent; its orientation is mirrored
        // between sides.
        this.shadowDrawable = new GradientDrawable(this.reversed ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT, colors);
        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setColor(Color.BLACK);
        int shift = Utils.dpToPx(20);
        // The arrow starts 20 dp toward the screen edge the handle is pinned to.
        this.arrowShift = !this.reversed ? -shift : shift;
    }

    public void setListener(AdLayoutCallback adLayoutCallback) {
        this.listener = adLayoutCallback;
    }

    public void setOpen(boolean open) {
        this.setOpenState(open, true);
    }

    public void setOpen(boolean open, boolean animated) {
        this.setOpenState(open, animated);
    }

    public boolean isOpen() {
        return this.open;
    }

    /**
     * Returns true only once a gesture has become a panel drag. ACTION_DOWN always returns false
     * so children still get the touch, but it arms tracking when the point is in the grab area.
     * For a closed left-side panel x must be at most edgeWidthDp (90 px at density 3), and for an
     * open one at least getMaxOffset(). The right side mirrors this, and y must lie within
     * edgeWidthDp of getCenterY().
     */
    boolean onDragStart(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            // ignore touches outside the drag area for the current state
            if (this.reversed) {
                if (!this.open && this.downX < DisplayUtils.getScreenWidth(this.getContext()) - DisplayUtils.dpToPx(this.getContext(), this.edgeWidthDp) || this.open && this.downX > DisplayUtils.getScreenWidth(this.getContext()) - this.getMaxOffset()) {
                    return false;
                }
            } else if (!this.open && this.downX > DisplayUtils.dpToPx(this.getContext(), this.edgeWidthDp) || this.open && this.downX < this.getMaxOffset()) {
                return false;
            }
            // only start tracking near the vertical centre, where the handle sits
            if (this.downY < this.getCenterY() - DisplayUtils.dpToPx(this.getContext(), this.edgeWidthDp)) {
                return false;
            }
            if (this.downY > this.getCenterY() + DisplayUtils.dpToPx(this.getContext(), this.edgeWidthDp)) {
                return false;
            }
            if (this.velocityTracker != null) {
                // The tracker of the previous gesture goes back to the pool.
                this.velocityTracker.recycle();
            }
            this.velocityTracker = VelocityTracker.obtain();
            this.velocityTracker.addMovement(motionEvent);
            this.tracking = true;
            this.wasOpenOnDown = this.open;
            return false;
        }
        // Release ends both phases, so the next drag must be armed by a fresh down.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.swiping = false;
            this.tracking = false;
        }
        if (!this.tracking) {
            return false;
        }
        this.velocityTracker.addMovement(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // A move in the wrong direction or with too much vertical drift disarms the gesture
            // until the next down.
            if (!this.isHorizontalSwipe(motionEvent)) {
                this.tracking = false;
                return false;
            }
            // Moves shorter than pagingTouchSlop from the down point keep waiting without
            // intercepting.
            if (Math.sqrt(Math.pow(motionEvent.getX() - this.downX, 2.0) + Math.pow(motionEvent.getY() - this.downY, 2.0)) < this.pagingTouchSlop) {
                return false;
            }
        }
        // Re-anchoring where the swipe starts makes the offset begin near 0 rather than at the
        // slop distance.
        this.downX = motionEvent.getX();
        this.downY = motionEvent.getY();
        this.swiping = true;
        return true;
    }

    int getCenterY() {
        return this.getBackView().getHeight() / 2;
    }

    View getBackView() {
        return this.getChildAt(0);
    }

    ImageView getPeekImage() {
        return (ImageView)((ViewGroup)this.getSlideView()).getChildAt(3);
    }

    public void setOpenWithoutAnimation(boolean open) {
        this.setOpenState(open, false);
    }

    /**
     * open is set first, so setOffset's own transition checks do not fire on the immediate path,
     * and that path calls the listener itself. The animated path cancels any running animator so
     * only one drives the offset. It then animates from currentOffset to 0 or getMaxOffset() over
     * the platform's short animation time.
     */
    public void setOpenState(boolean open, boolean animated) {
        this.open = open;
        int offset = 0;
        if (!animated) {
            offset = open ? this.getMaxOffset() : 0;
            this.setOffset(offset);
            RelativeLayout relativeLayout = this.getShadowLayout();
            if (!open) {
                // 0.7 matches the full-open alpha that dispatchDraw computes.
                relativeLayout.setVisibility(View.INVISIBLE);
                relativeLayout.setAlpha(0.0f);
                if (this.listener != null) {
                    this.listener.onHidden();
                }
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                relativeLayout.setAlpha(0.7f);
                if (this.listener != null) {
                    this.listener.onShown();
                }
            }
        } else {
            if (this.animator != null) {
                this.animator.cancel();
                this.animator = null;
            }
            int target = open ? this.getMaxOffset() : offset;
            this.animator = ValueAnimator.ofInt(this.currentOffset, target);
            this.animator.setInterpolator(this.interpolator);
            this.animator.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            this.animator.addUpdateListener(new ProgressAnimatorListener(this));
            this.animator.addListener(new AnimationEndListener(this, open));
            this.animator.start();
        }
    }

    public boolean isOpened() {
        return this.open;
    }

    /**
     * Direction rule: on the left side a closed panel needs x ≥ downX and an open one needs x ≤
     * downX; the right side mirrors this. Vertical drift must stay strictly below touchSlop, so a
     * drift equal to it fails.
     */
    boolean isHorizontalSwipe(MotionEvent motionEvent) {
        boolean bl = true;
        boolean bl2 = true;
        boolean bl3;
        if (this.reversed) {
            bl3 = this.wasOpenOnDown ? motionEvent.getX() >= this.downX : motionEvent.getX() <= this.downX;
            if (!bl3 || !(Math.abs(motionEvent.getY() - this.downY) < this.touchSlop)) {
                bl2 = false;
            }
            return bl2;
        }
        bl2 = this.wasOpenOnDown ? motionEvent.getX() <= this.downX : motionEvent.getX() >= this.downX;
        bl3 = bl;
        if (!bl2 || !(Math.abs(motionEvent.getY() - this.downY) < this.touchSlop)) {
            bl3 = false;
        }
        return bl3;
    }

    public void setOpenAnimated(boolean open) {
        this.setOpenState(open, true);
    }

    /**
     * Before children draw, each frame pins the slide view's left to currentOffset (negated on the
     * right side) and its right to the screen width. Afterwards it shifts the peek image by
     * arrowShift and sets the arrow alpha. Shadows are skipped while closed, idle and not
     * animating.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        this.getSlideView().setLeft(this.reversed ? -this.currentOffset : this.currentOffset);
        this.getSlideView().setRight(DisplayUtils.getScreenWidth(this.getContext()));
        super.dispatchDraw(canvas);
        this.getPeekImage().offsetLeftAndRight(this.arrowShift);
        this.getArrowView().setAlpha(this.arrowAlpha);
        if (!this.reversed) {
            if (!this.open && !this.swiping && this.animator == null) {
                return;
            }
            canvas.save();
            // The 8 dp gradient is placed just left of the slide view's left edge.
            this.shadowDrawable.setBounds(0, 0, DisplayUtils.dpToPx(this.getContext(), 8), this.getHeight());
            canvas.translate(this.getSlideView().getLeft() - this.shadowDrawable.getBounds().width(), 0.0f);
            this.shadowDrawable.draw(canvas);
            canvas.restore();
            // At offset 0 only the edge gradient is drawn.
            if (this.currentOffset == 0) {
                return;
            }
            // With max 939 and offset 470, f = 469 / 939 ≈ 0.4995. That gives a dim alpha of
            // (int)(175 × 0.4995) = 87, an arrow rotation of about 90° and a shadow layer alpha of
            // about 0.35.
            float f = (float)(this.getMaxOffset() - this.currentOffset) / this.getMaxOffset();
            this.shadowPaint.setAlpha(Math.max(0, (int)(this.maxShadowAlpha * f)));
            if (this.shadowPaint.getAlpha() > 0) {
                // Dims the uncovered strip left of the slide view.
                canvas.drawRect(0.0f, 0.0f, this.getSlideView().getLeft(), this.getHeight(), this.shadowPaint);
            }
            // The arrow turns from 0° when closed to 180° when open.
            this.getArrowView().setRotationY(180.0f * (1.0f - f));
            this.getShadowLayout().setVisibility(View.VISIBLE);
            this.getShadowLayout().setAlpha((1.0f - f) * 0.7f);
            return;
        }
        if (!this.open && !this.swiping && this.animator == null) {
            return;
        }
        canvas.save();
        this.shadowDrawable.setBounds(0, 0, DisplayUtils.dpToPx(this.getContext(), 8), this.getHeight());
        canvas.translate(this.getSlideView().getRight() - this.currentOffset, 0.0f);
        this.shadowDrawable.draw(canvas);
        canvas.restore();
        if (this.currentOffset == 0) {
            return;
        }
        float f = (float)(this.getMaxOffset() - this.currentOffset) / this.getMaxOffset();
        this.shadowPaint.setAlpha(Math.max(0, (int)(this.maxShadowAlpha * f)));
        if (this.shadowPaint.getAlpha() > 0) {
            // On the right side the dimmed strip is currentOffset wide at the right screen edge.
            canvas.drawRect(DisplayUtils.getScreenWidth(this.getContext()) - this.currentOffset, 0.0f, DisplayUtils.getScreenWidth(this.getContext()), this.getHeight(), this.shadowPaint);
        }
        // The right side rotates the other way: 180° when closed, 0° when open.
        this.getArrowView().setRotationY(180.0f * f);
        this.getShadowLayout().setVisibility(View.VISIBLE);
        this.getShadowLayout().setAlpha((1.0f - f) * 0.7f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the arrow intro each time the panel is attached.
        this.animateIn();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the callbacks, which hold the activity and this panel, once the panel is detached.
        this.setListener(null);
        this.setOnKeyListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Gestures with more than one pointer are never intercepted.
        if (motionEvent.getPointerCount() != 1) {
            return false;
        }
        return this.onDragStart(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.onDragStart(motionEvent);
            return true;
        }
        // With no active swipe, each event goes through onDragStart again and is consumed silently
        // until it starts one.
        if (!this.swiping) {
            if (!this.onDragStart(motionEvent)) return true;
        }
        if (motionEvent.getAction() != MotionEvent.ACTION_MOVE || this.isHorizontalSwipe(motionEvent)) {
            this.velocityTracker.addMovement(motionEvent);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Distance from the anchor, using the oldest batched sample when the event carries
            // history.
            int offset = Math.round(Math.abs((motionEvent.getHistorySize() > 0 ? motionEvent.getHistoricalX(0) : motionEvent.getX()) - this.downX));
            // From closed, the offset equals the distance; from open, it is max minus the
            // distance, floored at 0. With max 939, a 300 px drag from open gives 639.
            offset = this.wasOpenOnDown ? this.getMaxOffset() - Math.min(this.getMaxOffset(), offset) : Math.max(0, offset);
            this.setOffset(offset);
            return true;
        }
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
        // Velocity is in px per second, capped at maxFlingVelocity; any fling faster than
        // minFlingVelocity toggles the state whatever its direction.
        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        if (Math.abs(this.velocityTracker.getXVelocity()) > this.minFlingVelocity) {
            this.setOpenAnimated(!this.open);
        } else if (!this.open && this.currentOffset > this.getMaxOffset() / 2) {
            this.setOpenAnimated(true);
        } else if (this.open && this.currentOffset < this.getMaxOffset() / 2) {
            this.setOpenAnimated(false);
        } else {
            this.setOpenAnimated(this.open);
        }
        this.swiping = false;
        this.tracking = false;
        return true;
    }
}
