/*
 * Owns one square bitmap and canvas, made at construction, and redraws them on every animator
 * frame, so the constructor fixes the pixel size. start builds a linear ValueAnimator that runs
 * from the given seconds down to 0 over that many seconds; its update listener redraws the ring,
 * and its state listener passes events on to Listener. pause, resume and cancel all act on that
 * animator and do nothing before start.
 */
package com.jalreno.ads;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Countdown ring: from initialValue seconds down to 0, the ring empties and the seconds left are
 * written inside. Each frame is drawn into the view's own bitmap (ProgressUpdateListener).
 */
@SuppressLint("AppCompatCustomView")
class CircleProgressView extends ImageView {
    /**
     * Told when the countdown starts, runs out, or is cancelled.
     */
    interface Listener {
        void onStart();
        void onEnd();
        void onCancel();
    }

    Listener listener;
    Bitmap bitmap;
    Canvas canvas;
    Paint paint;
    /**
     * The seconds counted down, 0 until start().
     */
    int initialValue;
    /**
     * Stays null until start, which is why pause, resume and cancel check it first.
     */
    private ValueAnimator animator;

    CircleProgressView(Context context, int size) {
        super(context);
        // Size is in pixels, and one value sets both the width and the height.
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Counts down from the given seconds (at least 1) in real time.
     */
    void start(int seconds) {
        // For example, start(0) or start(-3) counts down a single second.
        initialValue = Math.max(1, seconds);
        // The first frame is drawn before the animator starts, so the full ring shows at once.
        drawProgress(canvas, paint, initialValue, initialValue);
        setImageBitmap(bitmap);
        animator = ValueAnimator.ofFloat(initialValue, 0.0f);
        // A long product, so 5 seconds lasts 5000 ms.
        animator.setDuration(initialValue * 1000L);
        // A linear interpolator keeps the value dropping by one per second, so the number shown
        // matches real seconds left.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ProgressUpdateListener(this));
        animator.addListener(new AnimatorStateListener(this));
        animator.start();
    }

    /**
     * Animator.pause() needs API 19; below it the countdown goes on.
     */
    void pause() {
        if (animator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.pause();
        }
    }

    void resume() {
        if (animator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.resume();
        }
    }

    /**
     * Stops a running countdown; the listener gets onCancel (and onEnd).
     */
    void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Draws the ring for value seconds left of total onto the canvas: a dark disc, a faint full
     * ring, the remaining part in white from the top clockwise, and the whole seconds left.
     */
    void drawProgress(Canvas canvas, Paint paint, float total, float value) {
        float size = bitmap.getWidth();
        // For example, a 120 px bitmap gives a 10 px stroke and ring bounds from 10 to 110. The
        // stroke is centred on those bounds, so a 5 px margin is left at each edge.
        float stroke = size / 12.0f;
        RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);
        // Clears the last frame completely; without CLEAR, the semi-transparent layers would build
        // up frame after frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawOval(ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x55FFFFFF);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.WHITE);
        // The sweep is proportional: with total 10 and value 2.5 it covers 90 degrees clockwise
        // from the top. A total of 0 draws no arc.
        canvas.drawArc(ring, -90.0f, total > 0 ? 360.0f * value / total : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rounding up shows 3 when 2.1 seconds are left, so 0 appears only at the very end. The y
        // offset centres the text vertically by using its ascent and descent.
        canvas.drawText(String.valueOf((int) Math.ceil(value)), size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
