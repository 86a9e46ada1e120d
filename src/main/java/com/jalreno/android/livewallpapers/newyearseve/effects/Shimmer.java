/*
 * Every sparkle has a position, size, life and step in parallel arrays. update adds step to life
 * and, once life reaches 1, calls place to pick a new spot, size and speed. draw turns life into
 * alpha and scales the texture by size. The width comes from the caller, but the height is read
 * from Gdx.graphics, so the graphics module must be up before construction.
 */
package com.jalreno.android.livewallpapers.newyearseve.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * Sparkles over the whole background: each one lights up and fades out, then sparkles again at
 * another place.
 */
public class Shimmer {

	static final String SPARKLE_IMAGE = "images/sparkle.png";

	private final Texture sparkle;
	private final float width;
	private final float height;
	// sprite size factor against the 1080x1920 reference screen
	private final float scale;

	private final float[] x;
	private final float[] y;
	private final float[] size;
	// life runs from 0 to 1: the sparkle brightens in the first half and fades in the second
	private final float[] life;
	private final float[] step;

	public Shimmer(int count, float width, float scaleX, float scaleY) {
		this.sparkle = EffectTextures.get(SPARKLE_IMAGE);
		this.width = width;
		this.height = Gdx.graphics.getHeight();
		// Taking the smaller factor keeps a sparkle from outgrowing either axis of the screen.
		this.scale = Math.min(scaleX, scaleY);

		x = new float[count];
		y = new float[count];
		size = new float[count];
		life = new float[count];
		step = new float[count];
		for (int i = 0; i < count; i++) {
			place(i);
			// spread over the cycle, so the sparkles do not light up together
			life[i] = MathUtils.random();
		}
	}

	private void place(int i) {
		x[i] = MathUtils.random(0f, width);
		y[i] = MathUtils.random(0f, height);
		size[i] = MathUtils.random(0.3f, 1f) * scale;
		// With steps of 0.01 to 0.05, one cycle lasts between 20 and 100 updates.
		step[i] = MathUtils.random(0.01f, 0.05f);
		life[i] = 0;
	}

	public void update() {
		for (int i = 0; i < x.length; i++) {
			life[i] += step[i];
			if (life[i] >= 1) {
				place(i);
			}
		}
	}

	public void draw(SpriteBatch batch) {
		float batchColor = batch.getPackedColor();
		for (int i = 0; i < x.length; i++) {
			// A triangle ramp: life 0.25 gives alpha 0.5, life 0.5 gives full opacity, and life 0
			// or 1 gives 0.
			float alpha = 1 - Math.abs(2 * life[i] - 1);
			// Size multiplies the texture's own pixel size, and half of w and h is subtracted so
			// the sprite stays centred on x, y.
			float w = sparkle.getWidth() * size[i];
			float h = sparkle.getHeight() * size[i];
			batch.setColor(1, 1, 1, alpha);
			batch.draw(sparkle, x[i] - w / 2, y[i] - h / 2, w, h);
		}
		batch.setPackedColor(batchColor);
	}
}
