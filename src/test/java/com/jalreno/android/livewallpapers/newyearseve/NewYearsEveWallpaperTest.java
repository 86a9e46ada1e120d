/*
 * Drives the live wallpaper the way its service would. setUp clears the stored settings and lets
 * the service create the wallpaper; start() brings up a headless screen and calls create and then
 * resize; frame() renders once while a recording batch and a GL call log capture what was drawn.
 * The tests cover scene layout and resource release on rotation, launcher offsets, swipe scrolling
 * with its dead zone and clamps, double tap to open settings, settings applied when their screen
 * closes, and the frame-rate cap. Scroll animations run on their own threads, so the tests count
 * the new threads and join them.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalreno.android.livewallpapers.GdxTestSupport;
import com.jalreno.android.livewallpapers.GdxTestSupport.Batch;
import com.jalreno.android.livewallpapers.GdxTestSupport.Service;

@RunWith(RobolectricTestRunner.class)
public class NewYearsEveWallpaperTest {
    static final String P = NewYearsEveWallpaper.keyPrefix;
    Service service;
    NewYearsEveWallpaper wp;
    Batch batch;
    GdxTestSupport.Screen screen;
    SharedPreferences prefs;

    @Before public void setUp() {
        // Both statics outlive a test. The negative offset leaves the view centred at start, and
        // finishing is cleared so an earlier close cannot trigger a reload.
        NewYearsEveWallpaper.savedScrollOffset = -1000;
        WallpaperSettings.finishing = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Cleared so that each test starts from the wallpaper's defaults plus only what it writes
        // itself.
        prefs.edit().clear().commit();
        service = Robolectric.buildService(Service.class).create().get();
        service.onCreateApplication();
        wp = (NewYearsEveWallpaper) service.listener;
    }

    /** Starts the wallpaper on a width x height screen, as the engine does: create, then resize. */
    void start(int width, int height) throws Exception {
        screen = GdxTestSupport.headless(width, height);
        wp.create();
        wp.resize(width, height);
        // The batch is captured after resize, and rotate does the same, because a resize leaves
        // the earlier batch released, as the program deleted on rotation shows.
        batch = GdxTestSupport.batchInto(wp);
    }

    List<String> frame() {
        // Clearing both logs leaves only this frame's sprites and GL calls.
        batch.clear();
        GdxTestSupport.glCalls.clear();
        wp.render();
        return batch.order;
    }

    Object field(String name) throws Exception {
        // Reflection reaches private fields such as the shine texture and the FPS font.
        java.lang.reflect.Field f = NewYearsEveWallpaper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(wp);
    }

    void rotate(int width, int height) throws Exception {
        // The headless screen's size is updated first, so the wallpaper sees the new width and
        // height during resize.
        screen.width = width;
        screen.height = height;
        wp.resize(width, height);
        batch = GdxTestSupport.batchInto(wp);
    }

    @Test public void serviceCreatesWallpaperThatDrawsTheScene() throws Exception {
        assertSame(service, wp.service);
        assertTrue(service.config.getTouchEventsForLiveWallpaper);
        prefs.edit().putInt(P + "countOfSnow", 40).putInt(P + "windStrength", 0).putBoolean(P + "showFPS", true).commit();
        start(1080, 1920);
        assertEquals(1440, wp.backgroundWidth, 0.01f); // the 1440x1920 tree fitted to the height
        // The drawing order is background, beads, snow, then the FPS font because showFPS is on.
        // There are no sparkles, since shimmer defaults to off.
        assertEquals(Arrays.asList("fir-tree-portrait.jpg", "shine.png", "snowflake.png", "lsans-15.png"), frame());
        // Every frame clears both the colour and the depth buffers.
        assertTrue(GdxTestSupport.glCalls.contains("glClear:" + (GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT)));
        List<float[]> beads = batch.of("shine.png");
        assertEquals(18, beads.size());
        // At scale 1 the beads sit at their tree coordinates; the first and last of the 18 are
        // checked.
        assertArrayEquals(new float[]{705, 1050}, Arrays.copyOf(beads.get(0), 2), 0.01f);
        assertArrayEquals(new float[]{975, 275}, Arrays.copyOf(beads.get(17), 2), 0.01f);
        List<float[]> snow = batch.of("snowflake.png"), next;
        assertEquals(40, snow.size());
        frame();
        next = batch.of("snowflake.png");
        float drift = 0;
        for (int i = 0; i < 40; i++) {
            // Each flake is lower than it was one frame before.
            assertTrue(next.get(i)[1] < snow.get(i)[1]);
            // IEEEremainder by the 1440 background width turns a wrap across an edge into a small
            // step. For example, 1439 to 1 gives IEEEremainder(-1438, 1440) = 2.
            drift += Math.IEEEremainder(next.get(i)[0] - snow.get(i)[0], 1440);
        }
        // With no wind, the mean drift stays within 0.3 px of zero.
        assertEquals(0, drift / 40, 0.3f); // no wind

        Texture shine = (Texture) field("shineTexture");
        BitmapFont font = (BitmapFont) field("fpsFont");
        GdxTestSupport.glCalls.clear();
        rotate(1920, 1080);
        // the old size's batch (its shader program), font and shine texture are released
        assertTrue(GdxTestSupport.glCalls.contains("glDeleteProgram:1"));
        assertEquals(0, shine.getTextureObjectHandle());
        assertEquals(0, font.getRegion().getTexture().getTextureObjectHandle());
        // In landscape the landscape background is drawn first.
        assertEquals("fir-tree-landscape2.jpg", frame().get(0));
        // The landscape positions are fitted to the 1080 px height, so they are multiplied by
        // 1080/1422, about 0.76.
        float scale = 1080f / 1422;
        assertArrayEquals(new float[]{925.926f * scale, 777.778f * scale}, Arrays.copyOf(batch.of("shine.png").get(0), 2), 0.01f);
    }

    /**
     * A tap is a touch down and up at one spot, with no drag in between.
     */
    void tap() { wp.touchDown(500, 900, 0, 0); wp.touchUp(500, 900, 0, 0); }

    Intent started() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /** A full gesture from x0 to x1; tells how many scroll animations it started, once they ended. */
    int swipe(int x0, int x1) throws InterruptedException {
        Set<Thread> before = GdxTestSupport.threads();
        wp.touchDown(x0, 900, 0, 0);
        wp.touchDragged(x1, 900, 0);
        wp.touchUp(x1, 900, 0, 0);
        return GdxTestSupport.joinNew(before);
    }

    @Test public void launcherOffsetsMoveTheViewWithinTheBackground() throws Exception {
        start(1080, 2400); // background 1800 wide: the view centre may go from 540 to 1260
        float[] centre = {540, 900, 1260};
        for (int i = 0; i < 3; i++) {
            // xOffset values of 0, 0.5 and 1 map linearly: centre = 540 + xOffset * (1800 - 1080),
            // which gives 540, 900 and 1260.
            wp.offsetChange(i / 2f, 0, 0.5f, 0, 0, 0);
            assertEquals(centre[i], wp.scrollOffset, 0.01f);
        }
        // With scrolling off and the settings reloaded, the launcher offset is ignored and a swipe
        // starts no animation.
        prefs.edit().putBoolean(P + "scrolling", false).commit();
        wp.loadPreferences();
        wp.offsetChange(1, 0, 0.5f, 0, 0, 0);
        assertEquals(900, wp.scrollOffset, 0.01f);
        assertEquals(0, swipe(600, 300));
        assertEquals(900, wp.scrollOffset, 0.01f);
    }

    @Test public void swipeAnimatesOncePerDirectionAndKeepsTheOffset() throws Exception {
        start(1080, 2400);
        Set<Thread> before = GdxTestSupport.threads();
        wp.touchDown(600, 900, 0, 0);
        wp.touchDragged(589, 900, 0); // 11 px to the left: the view moves right
        wp.touchDragged(400, 900, 0);
        wp.touchUp(400, 900, 0, 0);
        // One animation for the whole gesture, even though it dragged twice.
        assertEquals(1, GdxTestSupport.joinNew(before));
        // From the centred 900, the view moves right by about 183.
        assertEquals(900 + 183, wp.scrollOffset, 3);
        assertEquals(wp.scrollOffset, NewYearsEveWallpaper.savedScrollOffset, 0);
        float kept = wp.scrollOffset;
        // A resize to the same size keeps the offset rather than re-centring.
        wp.resize(1080, 2400);
        assertEquals(kept, wp.scrollOffset, 0);

        wp.offsetChange(0.5f, 0, 0.5f, 0, 0, 0); // the launcher scrolls: its swipe is not animated
        // The first swipe after the launcher scrolls starts no animation and leaves the view at
        // 900. The next one animates again, moving 183 to the left because the finger moves right.
        assertEquals(0, swipe(600, 800));
        assertEquals(900, wp.scrollOffset, 0.01f);
        assertEquals(1, swipe(600, 800));
        assertEquals(900 - 183, wp.scrollOffset, 3);
    }

    @Test public void doubleTapOpensTheSettings() throws Exception {
        prefs.edit().putBoolean(P + "doubleTap", true).commit();
        start(1080, 1920);
        tap();
        assertNull(started());
        tap();
        Intent intent = started();
        assertEquals(WallpaperSettings.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test public void closingTheSettingsAppliesThemAtTheNextFrame() throws Exception {
        // With ads off, finishing the settings closes the screen at once rather than waiting for
        // an interstitial.
        prefs.edit().putBoolean(P + "showAds", false).commit();
        start(1080, 1920);
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        ((CheckBoxPreference) settings.findPreference(P + "shimmer")).setChecked(true);
        assertFalse(frame().contains("sparkle.png")); // still open
        settings.finish();
        assertTrue(settings.isFinishing());
        // finish() set finishing; the next frame reloads the settings and clears the flag.
        assertTrue(frame().contains("sparkle.png"));
        assertFalse(WallpaperSettings.finishing);
    }

    @Test public void sceneFollowsItsSettingsAndMargin() throws Exception {
        prefs.edit().putBoolean(P + "blinkingBeads", false).commit();
        // A bottom margin of 120 leaves 1800 px of height, so the tree's width becomes 1440 *
        // 1800/1920 = 1350.
        wp.bottomMargin = 120;
        start(1080, 1920);
        assertEquals(1440 * 1800f / 1920, wp.backgroundWidth, 0.01f);
        // Without beads, and with shimmer and FPS at their defaults, only the background and snow
        // are drawn; 900 flakes is the stored default count.
        assertEquals(Arrays.asList("fir-tree-portrait.jpg", "snowflake.png"), frame());
        assertEquals(900, batch.of("snowflake.png").size());
    }

    @Test public void renderKeepsToTheChosenFrameRate() throws Exception {
        prefs.edit().putString(P + "fps", "10").commit();
        start(1080, 1920);
        long t0 = System.nanoTime();
        for (int i = 0; i < 4; i++) wp.render();
        // Four renders at 10 fps leave three 100 ms gaps, 300 ms in all; the bound allows 5 ms of
        // slack.
        assertTrue(System.nanoTime() - t0 >= 295_000_000L); // three gaps of 100 ms
    }

    @Test public void swipeRulesDeadZoneDirectionsAndClamps() throws Exception {
        start(1080, 1920); // background 1440 wide: the view centre may go from 540 to 900
        Set<Thread> before = GdxTestSupport.threads();
        wp.touchDown(600, 900, 0, 0);
        // Each of these drags is 10 px from the touch, inside the dead zone.
        wp.touchDragged(590, 900, 0);
        wp.touchDragged(610, 900, 0);
        assertFalse(wp.swipedLeft || wp.swipedRight); // 10 px is no swipe
        wp.touchDragged(611, 900, 0);
        // 611 is 11 px right of the touch, a swipe one way, and 589 is 11 px left, the other way.
        // The drag to 580 continues the second direction and adds no animation.
        wp.touchDragged(589, 900, 0); // the gesture turns: one animation each way
        wp.touchDragged(580, 900, 0);
        wp.touchUp(580, 900, 0, 0);
        assertEquals(2, GdxTestSupport.joinNew(before));

        // 720 + 183 = 903, which is clamped to the 900 maximum.
        wp.scrollOffset = 720;
        swipe(600, 500);
        assertEquals(900, wp.scrollOffset, 0);
        // 600 - 183 = 417, which is clamped to the 540 minimum.
        wp.scrollOffset = 600;
        swipe(600, 700);
        assertEquals(540, wp.scrollOffset, 0);
        NewYearsEveWallpaper.savedScrollOffset = 5000; // saved on a wider background
        // A saved offset beyond the range is clamped on resize as well.
        wp.resize(1080, 1920);
        assertEquals(900, wp.scrollOffset, 0);
    }

    @Test public void tapRulesTimingPreviewSwipesAndSetting() throws Exception {
        prefs.edit().putBoolean(P + "doubleTap", true).commit();
        start(1080, 1920);
        tap();
        // 450 ms is past the double-tap window.
        Thread.sleep(450);
        tap(); // too late: a first tap again
        // In preview, the second quick tap opens nothing. The tap after it counts as a third tap,
        // not as the start of a new pair.
        wp.previewStateChange(true);
        tap();
        wp.previewStateChange(false);
        tap(); // a third quick tap
        assertNull(started());

        Thread.sleep(450);
        Set<Thread> before = GdxTestSupport.threads();
        // A swipe breaks the pair: the tap after it is a first tap again, and only the tap after
        // that one opens the settings.
        tap();
        wp.touchDown(600, 900, 0, 0);
        wp.touchDragged(500, 900, 0);
        wp.touchUp(500, 900, 0, 0); // the end of a swipe is no tap
        tap();
        assertNull(started());
        tap();
        assertNotNull(started());
        // Waits for the swipe's animation thread to end.
        GdxTestSupport.joinNew(before);

        prefs.edit().putBoolean(P + "doubleTap", false).commit();
        // loadPreferences picks up the setting that was switched off, so two quick taps then open
        // nothing.
        wp.loadPreferences();
        Thread.sleep(450);
        tap();
        tap();
        assertNull(started());
    }
}
