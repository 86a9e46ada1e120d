package com.jalreno.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text to fit its bounds. At the minimum size it trims the text and
 * appends an ellipsis.
 */
@SuppressLint("AppCompatCustomView")
class AutoSizeTextView extends TextView {
    private boolean needsResize;

    private float lineSpacingMultiplier;
    private float lineSpacingExtra;

    private float originalTextSize;

    public static final float MAX_TEXT_SIZE = 128;
    public static final float MIN_TEXT_SIZE = 8;
    private static final int MAX_ITERATIONS = 30;

    private static final String ELLIPSIS = "...";

    private TextSizeListener listener;

    private boolean autoResize;

    private float maxTextSize;
    private float minTextSize;

    public AutoSizeTextView(Context context) {
        this(context, null, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        needsResize = false;
        lineSpacingExtra = 0;
        lineSpacingMultiplier = 1.0f;
        autoResize = true;
        maxTextSize = MAX_TEXT_SIZE;
        minTextSize = MIN_TEXT_SIZE;
        originalTextSize = super.getTextSize();
    }

    /**
     * Measures with a copy of the paint, so probing sizes never changes the view's own paint.
     */
    private int measureHeight(final CharSequence source, final TextPaint paint, final int width, final float textSize) {
        TextPaint tp = new TextPaint(paint);
        tp.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(source, tp, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * A zero or negative original size leaves the current size unchanged.
     */
    public void resetTextSize() {
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
    }

    public void setMaxTextSize(final float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Searches for the largest text size between minTextSize and maxTextSize whose laid-out height
     * fits the available height.
     */
    public void resize(final int availableWidthPixels, final int availableHeightPixels) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text
        // or if originalTextSize has not been initialized
        if (text == null || ((text.length() == 0)) || availableHeightPixels <= 0 || availableWidthPixels <= 0 || originalTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();
        // Store the current text size
        float presentTextSize = textPaint.getTextSize();

        // With the defaults of 8 and 128, the first probe is 68. Halving the 120-pixel gap takes 7
        // passes to get below 1, well under MAX_ITERATIONS.
        float high = maxTextSize;
        float low = minTextSize;

        // Initial measurement at the midpoint; its result is not used
        measureHeight(text, textPaint, availableWidthPixels, (low + high) / 2);

        // Do a two-bounds binary search to find the largest font size that fits in the
        // layout
        for (int iteration = 1; iteration < MAX_ITERATIONS && (high - low) > 1; iteration++) {
            // Calculate a test text size using the binary search technique
            float newTextSize = (low + high) / 2;

            // If we are too high vertically
            if (measureHeight(text, textPaint, availableWidthPixels, newTextSize) > availableHeightPixels) {
                // Sizes that overflow only ever lower `high`, so `low` is always a size that fits
                // or is still minTextSize.
                high = newTextSize;
            }
            // If we are too low vertically
            else {
                low = newTextSize;
            }
        }

        // Compute the best fit size
        float textSize = low;

        // This height can only exceed the limit when every probe overflowed and low stayed at
        // minTextSize.
        int textHeight = measureHeight(text, textPaint, availableWidthPixels, textSize);

        // If we have reached our minimum text size and the text still doesn't fit, append an ellipsis
        if (autoResize && textSize == minTextSize && textHeight > availableHeightPixels) {
            // Start with a fresh copy of the current text paint
            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(textSize);

            // No hyphenation padding is needed here, so the last argument is false. The layout is
            // used only to find line boundaries.
            StaticLayout layout = new StaticLayout(text, paint, availableWidthPixels, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);

            // Only trim when the layout has any lines
            if (layout.getLineCount() > 0) {
                // The line at the bottom edge is only partly visible, so the last whole line is
                // the one above it.
                int lastLine = layout.getLineForVertical(availableHeightPixels) - 1;

                if (lastLine < 0) {
                    // If the text would not even fit on a single line; clear it
                    setText("");
                } else {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText(ELLIPSIS);

                    // Trim characters off until we have enough room to draw the ellipsis
                    while (availableWidthPixels < lineWidth + ellipseWidth) {
                        // Drops one character from the end of the line per pass until the line
                        // plus the ellipsis fits the width.
                        lineWidth = paint.measureText(text.subSequence(start, --end + 1).toString());
                    }
                    setText(text.subSequence(0, end) + ELLIPSIS);
                }
            }
        }

        // Apply the chosen text size and the stored line spacing
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Reapplied so the view keeps the spacing used when measuring.
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        // Notify the listener if registered
        if (listener != null) {
            listener.onTextSizeChanged(this, presentTextSize, textSize);
        }

        // Reset force resize flag
        needsResize = false;
    }

    public void setOnTextSizeListener(final TextSizeListener listener) {
        this.listener = listener;
    }

    public void setAutoResize(final boolean autoResize) {
        this.autoResize = autoResize;
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void resizeToFit() {
        // Uses plain padding, while onLayout subtracts compound padding, which also includes
        // drawables.
        final int height = getHeight() - getPaddingBottom() - getPaddingTop();
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        resize(width, height);
    }

    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (changed || needsResize) {
            // Resizes only on a real layout change or after a size or text change has set
            // needsResize.
            final int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            final int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resize(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only flags the change; the resize happens on the next onLayout.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Every text change forces a resize on the next layout pass.
        needsResize = true;
        // Go back to the original text size before the next resize
        resetTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        // Records the size as the one resetTextSize restores, in pixels.
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }
}
