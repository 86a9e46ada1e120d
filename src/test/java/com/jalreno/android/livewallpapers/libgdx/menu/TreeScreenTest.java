/*
 * Runs the menu's TreeScreen headless at 1080x2400. The 1440x1920 portrait tree is scaled by
 * 2400/1920 = 1.25 to a width of 1800, and the beads, snow and sparkles are drawn over it in a
 * fixed order. A horizontal drag of more than 10 px starts one scroll animation, and the offset
 * where it ends is kept in the static savedScroll.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jalreno.android.livewallpapers.GdxTestSupport;
import com.jalreno.android.livewallpapers.GdxTestSupport.Batch;

/** The menu's scene, the TreeScreen LibGDXMenu makes, run headless (its Android GL cannot start here). */
@RunWith(RobolectricTestRunner.class)
public class TreeScreenTest {
    @Test public void treeScreenDrawsTheSceneAndScrollsOnDrag() throws Exception {
        // savedScroll is static and outlives earlier tests; this value leaves the view centred, as
        // the later expectation based on 900 shows.
        TreeScreen.savedScroll = -1000;
        GdxTestSupport.Menu menu = Robolectric.buildActivity(GdxTestSupport.Menu.class).create().get();
        assertNotNull(((LibGDXMenu) menu).billingHelper);
        // The activity's listener is the TreeScreen, so its GL callbacks can be called directly.
        TreeScreen screen = (TreeScreen) menu.listener;
        // The headless backend must be up before create() loads textures, and the recording batch
        // is put in only after create().
        GdxTestSupport.headless(1080, 2400);
        screen.create();
        Batch batch = GdxTestSupport.batchInto(screen);
        screen.resize(1080, 2400); // the tree 1800 wide, the view centred at 900
        screen.render();
        assertEquals(Arrays.asList("fir-tree-portrait.jpg", "shine.png", "snowflake.png", "sparkle.png"), batch.order);
        assertEquals(18, batch.of("shine.png").size());
        // The first bead's position is scaled by the same 1.25 fit as the tree.
        assertArrayEquals(new float[]{705 * 1.25f, 1020 * 1.25f}, Arrays.copyOf(batch.of("shine.png").get(0), 2), 0.01f);
        assertEquals(700, batch.of("snowflake.png").size());
        assertEquals(500, batch.of("sparkle.png").size());

        Set<Thread> before = GdxTestSupport.threads();
        screen.touchDown(600, 900, 0, 0);
        screen.touchDragged(590, 900, 0);
        assertFalse(screen.movingRight); // 10 px is no drag yet
        // 589 is 11 px left of the touch, past the dead zone, so the drag starts and the view
        // moves right.
        screen.touchDragged(589, 900, 0);
        screen.touchDragged(300, 900, 0);
        screen.touchUp(300, 900, 0, 0);
        // The scroll animation runs on a thread of its own, so one new thread means one animation
        // for the whole gesture.
        assertEquals(1, GdxTestSupport.joinNew(before));
        // From the centre at 900, the view moves right by about 183, within 3 px.
        assertEquals(900 + 183, screen.scrollX, 3);
        assertEquals(screen.scrollX, TreeScreen.savedScroll, 0);
    }
}
