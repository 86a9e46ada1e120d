/*
 * Checks BlinkLabel's colour stepping under Robolectric. Each test builds a label whose overridden
 * setTextColor records every colour into log before applying it. The test then polls the main
 * looper with until() until the log shows the expected state. blend gives the expected colour for
 * each of the 20 steps, and quiet proves that nothing more was applied during a wait. Timing is
 * checked only as a lower bound on elapsed wall-clock time, since idling happens in 5 ms slices.
 */
package com.jalreno.android.widgets.blinklabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalreno.android.livewallpapers.newyearseve.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The colours a label is given, in the order the main looper applies them.
@RunWith(RobolectricTestRunner.class)
public class BlinkLabelTest {
    // Per test: a thread left from another test cannot add to it.
    final List<Integer> log = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() {
        log.clear();
        // setup() takes the activity through create, start and resume, so a view set as its
        // content later is attached to a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Step k of 20 from #00FF00 (color1) to #0000FF (color2); step 20 is color2 itself.
    static int blend(int k) {
        // The multiplication comes before the integer division, so steps stay exact. For example,
        // k = 10 gives 2550 / 20 = 127, so rgb(0, 128, 127); k = 0 gives color1 and k = 20 gives
        // rgb(0, 0, 255).
        return Color.rgb(0, 255 - 255 * k / 20, 255 * k / 20);
    }

    /**
     * Each round checks the condition, fails with "timed out" once 8 s have passed, and runs
     * whatever was posted to the main looper. Without the idle, a colour posted from another
     * thread would never reach setTextColor.
     */
    void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets ms pass and then runs anything posted meanwhile. An unchanged log size shows that no
     * colour was applied during the window.
     */
    void quiet(long ms) throws InterruptedException {
        int n = log.size();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("still blinking", n, log.size());
    }

    int last() {
        // The log must not be empty, or get(-1) throws.
        return log.get(log.size() - 1);
    }

    @Test
    public void xmlLabelStepsBetweenItsColoursEverySpeedMsAndStopsWhileHidden() throws Exception {
        long start = System.nanoTime();
        // The attributes arrive as if from XML: speed 50 ms per step, with blinking on from the
        // start.
        BlinkLabel label = new BlinkLabel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.color1, "#00FF00").addAttribute(R.attr.color2, "#0000FF")
                .addAttribute(R.attr.blinking, "true").addAttribute(R.attr.speed, "50")
                .addAttribute(android.R.attr.gravity, "center").build()) {
            @Override
            public void setTextColor(int color) {
                log.add(color);
                super.setTextColor(color);
            }
        };
        assertEquals(Gravity.CENTER, label.getGravity());
        // Attaching the label is what the waits below depend on; nothing is awaited before it.
        activity.setContentView(label);
        until(() -> log.contains(blend(20)));
        // 20 steps after color1, one every 50 ms: at least 19 sleeps of 50 ms.
        assertTrue((System.nanoTime() - start) / 1000000 >= 19 * 50);
        // Entry 0 is color1 itself (blend(0)), so the first 21 entries must be exactly steps 0 to
        // 20, none skipped or repeated.
        for (int k = 0; k <= 20; k++)
            assertEquals(blend(k), (int) log.get(k));

        label.setVisibility(View.INVISIBLE);
        // Hiding must put color1 back and then apply nothing for 250 ms.
        until(() -> last() == blend(0));
        quiet(250);
        label.setVisibility(View.VISIBLE);
        int n = log.size();
        // Showing the label again must resume stepping: more than two new colours.
        until(() -> log.size() > n + 2);
        label.stopBlinking();
        until(() -> last() == blend(0));
    }

    @Test
    public void codeLabelsBlinkOnlyWhenAskedAndTheTimedOneStopsAfterItsSeconds() throws Exception {
        long start = System.nanoTime();
        BlinkLabel timed = new BlinkLabel(activity, "Hi", 1, "#00FF00", "#0000FF") {
            @Override
            public void setTextColor(int color) {
                log.add(color);
                super.setTextColor(color);
            }
        };
        BlinkLabel still = new BlinkLabel(activity, null, "#00FF00", "#0000FF", false);
        // Out-of-range speeds are ignored: 7 and 2700 are kept, while 6 and 2701 leave 2700 in
        // place.
        still.setSpeed(7);
        assertEquals(7, still.getSpeed());
        still.setSpeed(2700);
        still.setSpeed(6);
        still.setSpeed(2701);
        assertEquals(2700, still.getSpeed());
        timed.setSpeed(400);
        LinearLayout root = new LinearLayout(activity);
        root.addView(timed);
        root.addView(still);
        activity.setContentView(root);

        // Steps 1, 2, 3 at about 0, 400 and 800 ms; the stop at 1 s; color1 again when the thread wakes.
        until(() -> log.lastIndexOf(blend(0)) > 0);
        assertTrue((System.nanoTime() - start) / 1000000 >= 1000);
        assertEquals(Arrays.asList(blend(1), blend(2)), log.subList(1, 3));
        quiet(600);
        // The label built with blinking false still shows color1, and quiet above saw no colour
        // change from either label.
        assertEquals(blend(0), still.getCurrentTextColor());
    }
}
