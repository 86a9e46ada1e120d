/*
 * Robolectric tests built on a set-up activity. Two tests give a ForegroundLinearLayout a
 * foreground, then measure, lay out and draw it through layOutAndDraw and check the drawable's
 * bounds, draw order and state. The third enables the shadow AccessibilityManager and reads node
 * infos and sent events from a checkable button and a navigation menu item view. The drawn list is
 * shared by Fg and the child view, so it records drawing order.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import com.jalreno.android.livewallpapers.newyearseve.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// ForegroundLinearLayout and the accessibility delegates of CheckableImageButton and NavigationMenuItemView.
@RunWith(RobolectricTestRunner.class)
public class MaterialPiecesTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by Fg.draw and by the child view's onDraw, in the order they are drawn.
     */
    final List<String> drawn = new ArrayList<>();

    // A 20x10 stateful foreground that notes when it is drawn.
    class Fg extends Drawable {
        @Override public void draw(Canvas canvas) { drawn.add("foreground"); }
        @Override public int getIntrinsicWidth() { return 20; }
        @Override public int getIntrinsicHeight() { return 10; }
        /**
         * Being stateful lets the pressed-state assertion below see the state the layout hands to
         * the foreground.
         */
        @Override public boolean isStateful() { return true; }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter filter) { }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }

    /**
     * Exact measure specs fix the size. The layout offset of (10, 20) never appears in the
     * expected bounds, which are in the view's own coordinates. Drawing into a bitmap of the same
     * size runs the draw pass that the bounds and order assertions follow.
     */
    static void layOutAndDraw(ForegroundLinearLayout view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(10, 20, 10 + w, 20 + h);
        view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void xmlForegroundIsPlacedByGravityInsideThePadding() {
        ForegroundLinearLayout view = new ForegroundLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@android:drawable/star_big_on")
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right")
                .addAttribute(R.attr.foregroundInsidePadding, "false")
                .addAttribute(android.R.attr.padding, "6px").build());
        // The view is 100x80 with 6px padding on every side, so bottom|right puts the drawable's
        // corner at 100 - 6 = 94 and 80 - 6 = 74.
        layOutAndDraw(view, 100, 80);
        Drawable fg = view.getForeground();
        int w = fg.getIntrinsicWidth(), h = fg.getIntrinsicHeight();
        // Checks that the star has a real size that fits inside the 88x68 padded area, so the
        // expected rect follows from gravity alone.
        assertTrue(w > 0 && w < 80 && h > 0 && h < 60);
        assertEquals(new Rect(94 - w, 74 - h, 94, 74), fg.getBounds());
    }

    @Test
    public void codeForegroundIsDrawnOverTheChildrenByGravityAndFollowsTheState() {
        ForegroundLinearLayout view = new ForegroundLinearLayout(activity);
        view.addView(new View(activity) {
            @Override protected void onDraw(Canvas canvas) { drawn.add("child"); }
        }, new LinearLayout.LayoutParams(-1, -1));
        view.setPadding(5, 5, 5, 5);
        Fg fg = new Fg();
        view.setForeground(fg);
        layOutAndDraw(view, 100, 80);
        // FILL over the whole view, padding included, above the child.
        assertEquals(Arrays.asList("child", "foreground"), drawn);
        assertEquals(new Rect(0, 0, 100, 80), fg.getBounds());

        // The getter shows START filled in for the missing horizontal part. A 20x10 drawable in a
        // 60-high view is centred at (60 - 10) / 2 = 25, giving top 25 and bottom 35. The 5px
        // padding does not move it.
        view.setForegroundGravity(Gravity.CENTER_VERTICAL);
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, view.getForegroundGravity());
        layOutAndDraw(view, 100, 60);
        assertEquals(new Rect(0, 25, 20, 35), fg.getBounds());
        // RIGHT alone gains TOP. At 120 wide, the 20-wide drawable starts at 120 - 20 = 100.
        view.setForegroundGravity(Gravity.RIGHT);
        assertEquals(Gravity.RIGHT | Gravity.TOP, view.getForegroundGravity());
        layOutAndDraw(view, 120, 60);
        assertEquals(new Rect(100, 0, 120, 10), fg.getBounds());

        view.setPressed(true);
        // state_pressed in the foreground's state shows that the layout forwards its drawable
        // state.
        assertTrue(Arrays.stream(fg.getState()).anyMatch(s -> s == android.R.attr.state_pressed));
        // a new foreground on a view whose size stays the same is placed too
        Fg other = new Fg();
        view.setForeground(other);
        layOutAndDraw(view, 120, 60);
        assertEquals(new Rect(100, 0, 120, 10), other.getBounds());
    }

    @Test
    public void checkableButtonAndMenuItemReportTheirStatesToAccessibility() {
        AccessibilityManager manager = activity.getSystemService(AccessibilityManager.class);
        // The enabled manager records the events the views send, so they can be read back below.
        shadowOf(manager).setEnabled(true);
        CheckableImageButton button = new CheckableImageButton(activity);
        NavigationMenuItemView item = new NavigationMenuItemView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(button);
        root.addView(item);
        // The views are attached to the activity's window before any event is expected from them.
        activity.setContentView(root);

        assertFalse(button.createAccessibilityNodeInfo().isChecked());
        button.toggle();
        assertTrue(button.createAccessibilityNodeInfo().isCheckable());
        assertTrue(button.createAccessibilityNodeInfo().isChecked());
        // After each change, the last sent event carries the new checked state.
        List<AccessibilityEvent> sent = shadowOf(manager).getSentAccessibilityEvents();
        assertTrue(sent.get(sent.size() - 1).isChecked());
        button.setChecked(false);
        sent = shadowOf(manager).getSentAccessibilityEvents();
        assertFalse(sent.get(sent.size() - 1).isChecked());

        // The menu item reports itself checkable only after setCheckable(true).
        assertFalse(item.createAccessibilityNodeInfo().isCheckable());
        item.setCheckable(true);
        assertTrue(item.createAccessibilityNodeInfo().isCheckable());
    }
}
