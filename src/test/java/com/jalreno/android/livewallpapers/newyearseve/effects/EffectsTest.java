/*
 * Exercises the wallpaper's effects on their own. Each effect is drawn into a recording batch
 * frame by frame, with update() called between frames, and the sprites' centres and alphas are
 * checked. Snow stays inside its area, falls, drifts right with the wind and wraps back to the
 * top. Two beads with rates 0.05 and 0.5 both cycle from dark to bright, the faster one turning
 * more than five times as often. Shimmer sparkles fade in and out and move.
 */
package com.jalreno.android.livewallpapers.newyearseve.effects;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.jalreno.android.livewallpapers.GdxTestSupport;
import com.jalreno.android.livewallpapers.GdxTestSupport.Batch;

/** The effects animate: snow falls, drifts and wraps; beads blink at their own rates; the shimmer sparkles. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    Batch batch;

    @Before public void setUp() throws Exception {
        // The headless backend comes first so that textures can load.
        GdxTestSupport.headless(1080, 1920);
        batch = new Batch();
    }

    /** Draws one frame and returns the sprites, each {centre x, centre y, alpha}. */
    List<float[]> frame(Runnable draw, String texture) {
        // Clearing leaves only this frame's sprites, and begin and end wrap the draw as a render
        // loop does.
        batch.clear();
        batch.begin();
        draw.run();
        batch.end();
        return batch.of(texture);
    }

    @Test public void snowFallsDriftsWithTheWindAndComesBackFromTheTop() {
        // 30 flakes in a 1000 x 500 area, as the bounds checked below show.
        FireworkEffect snow = new FireworkEffect(30, 1000, 500, 2, 1);
        List<float[]> last = frame(() -> snow.draw(batch), "snowflake.png");
        assertEquals(30, last.size());
        boolean[] wrapped = new boolean[30];
        for (int step = 0; step < 1000; step++) {
            snow.update();
            List<float[]> now = frame(() -> snow.draw(batch), "snowflake.png");
            for (int i = 0; i < 30; i++) {
                float x = now.get(i)[0], y = now.get(i)[1], fall = last.get(i)[1] - y;
                // Flakes may go up to 8 px past the top or the bottom.
                assertTrue(x >= 0 && x <= 1000 && y >= -8 && y <= 508);
                // A negative fall means the flake moved up, so it was put back at the top.
                if (fall < 0) wrapped[i] = true; // came back at the top
                else if (step == 0) {
                    assertTrue(fall > 0);
                    // Adding 1000 before the modulo keeps a wrap across the right edge a small
                    // positive step. For example, 998 to 1 gives (1 - 998 + 1000) % 1000 = 3.
                    float drift = (x - last.get(i)[0] + 1000) % 1000; // the wind blows to the right
                    assertTrue(drift > 0 && drift < 5);
                }
            }
            last = now;
        }
        // Every flake wrapped at least once in 1000 steps.
        for (boolean w : wrapped) assertTrue(w);
    }

    @Test public void eachBeadBlinksAtItsOwnRate() {
        Texture shine = new Texture(Gdx.files.internal("images/shine.png"));
        BlinkingBead slow = new BlinkingBead(shine, Color.WHITE, 0.05f, 0, 0, 1, 1, 1, 2);
        BlinkingBead fast = new BlinkingBead(shine, Color.WHITE, 0.5f, 0, 0, 1, 1, 1, 2);
        slow.setPosition(100, 200); // background pixels, times the background's scale 2
        fast.setPosition(300, 200);
        float[][] alpha = new float[2][200];
        for (int step = 0; step < 200; step++) {
            List<float[]> beads = frame(() -> { slow.draw(batch); fast.draw(batch); }, "shine.png");
            // With scale 2, the beads' centres are 200,400 and 600,400.
            if (step == 0) assertArrayEquals(new float[]{200, 400, 600, 400}, new float[]{beads.get(0)[0], beads.get(0)[1], beads.get(1)[0], beads.get(1)[1]}, 0.01f);
            for (int i = 0; i < 2; i++) alpha[i][step] = beads.get(i)[2];
            slow.update();
            fast.update();
        }
        int[] turns = new int[2];
        for (int i = 0; i < 2; i++) {
            float min = 1, max = 0;
            for (int k = 0; k < 200; k++) {
                min = Math.min(min, alpha[i][k]);
                max = Math.max(max, alpha[i][k]);
                // A turn is a step where the alpha changes direction, that is, a peak or a trough.
                if (k > 0 && k < 199 && (alpha[i][k] - alpha[i][k - 1]) * (alpha[i][k + 1] - alpha[i][k]) < 0) turns[i]++;
            }
            assertTrue(min < 0.1f && max > 0.9f); // goes dark and bright
        }
        // The slow bead turns at least twice, and the fast one more than five times as often.
        assertTrue(turns[0] >= 2 && turns[1] > 5 * turns[0]);
    }

    @Test public void shimmerSparklesFadeInAndOutAndMove() {
        Shimmer shimmer = new Shimmer(10, 1000, 1, 1);
        // The first frame's positions are kept so that later frames can be compared against them.
        float[][] first = frame(() -> shimmer.draw(batch), "sparkle.png").toArray(new float[0][]);
        float[] min = new float[10], max = new float[10];
        boolean[] moved = new boolean[10];
        java.util.Arrays.fill(min, 1);
        for (int step = 0; step < 300; step++) {
            shimmer.update();
            List<float[]> now = frame(() -> shimmer.draw(batch), "sparkle.png");
            for (int i = 0; i < 10; i++) {
                float[] s = now.get(i);
                // Sparkles stay within 1000 px of width and within the 1920 px screen height.
                assertTrue(s[0] >= 0 && s[0] <= 1000 && s[1] >= 0 && s[1] <= 1920);
                min[i] = Math.min(min[i], s[2]);
                max[i] = Math.max(max[i], s[2]);
                if (s[0] != first[i][0] || s[1] != first[i][1]) moved[i] = true;
            }
        }
        for (int i = 0; i < 10; i++) assertTrue(min[i] < 0.1f && max[i] > 0.9f && moved[i]);
    }
}
