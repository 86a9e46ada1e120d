/*
 * Each flake's position, speed, size, opacity and sway phase sit in parallel arrays indexed by
 * flake, filled at random in the constructor. update must be called once per frame to move every
 * flake, and draw paints them all with one shared texture. Motion is counted in fixed steps per
 * update, not scaled by elapsed time, so the fall speed follows the frame rate.
 */
package com.jalreno.android.livewallpapers.newyearseve.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * The snowfall: count flakes over width x height. Each flake falls at its own speed, drifts with
 * the wind and sways a little; a flake that leaves the bottom comes back at the top, and one that
 * leaves a side comes back at the other side.
 */
public class FireworkEffect {

	static final String FLAKE_IMAGE = "images/snowflake.png";

	private final Texture flake;
	private final int width;
	private final int height;
	private final int wind;
	private final float scaleY;

	private final float[] x;
	private final float[] y;
	private final float[] speed;
	private final float[] size;
	private final float[] alpha;
	private final float[] sway;

	public FireworkEffect(int count, int width, int height, int wind, float scaleY) {
		this.flake = EffectTextures.get(FLAKE_IMAGE);
		this.width = width;
		this.height = height;
		this.wind = wind;
		this.scaleY = scaleY;

		x = new float[count];
		y = new float[count];
		speed = new float[count];
		size = new float[count];
		alpha = new float[count];
		sway = new float[count];
		for (int i = 0; i < count; i++) {
			x[i] = MathUtils.random(0f, width);
			y[i] = MathUtils.random(0f, height);
			// small flakes are far away and fall slower
			size[i] = MathUtils.random(2f, 8f) * scaleY;
			// Speed is a third of the size, in pixels per update: a flake of size 6 falls 2 pixels
			// each update.
			speed[i] = size[i] / 3;
			alpha[i] = MathUtils.random(0.5f, 1f);
			// A random starting phase, so the flakes do not sway in step.
			sway[i] = MathUtils.random(MathUtils.PI2);
		}
	}

	public void update() {
		for (int i = 0; i < x.length; i++) {
			sway[i] += 0.05f;
			if (sway[i] > MathUtils.PI2) {
				sway[i] -= MathUtils.PI2;
			}
			y[i] -= speed[i];
			// Sideways drift is wind times half the fall speed, plus a sine sway of at most half a
			// scaled pixel. With wind 1 and speed 2 a flake moves 1 pixel sideways before sway.
			x[i] += wind * speed[i] / 2 + MathUtils.sin(sway[i]) * 0.5f * scaleY;

			// A flake is recycled only once it is wholly below the bottom edge. Adding height plus
			// twice the size puts it just above the top: y -7 with size 6 becomes height + 5,
			// fully hidden since the sprite is centred. It also gets a new random x.
			if (y[i] < -size[i]) {
				y[i] += height + 2 * size[i];
				x[i] = MathUtils.random(0f, width);
			}
			// Wraps by a single width, which holds as long as one step moves a flake less than a
			// width.
			if (x[i] > width) {
				x[i] -= width;
			} else if (x[i] < 0) {
				x[i] += width;
			}
		}
	}

	public void draw(SpriteBatch batch) {
		// The batch colour is saved here and restored after the loop, so the per-flake alpha does
		// not tint later draws.
		float batchColor = batch.getPackedColor();
		for (int i = 0; i < x.length; i++) {
			batch.setColor(1, 1, 1, alpha[i]);
			batch.draw(flake, x[i] - size[i] / 2, y[i] - size[i] / 2, size[i], size[i]);
		}
		batch.setPackedColor(batchColor);
	}
}
