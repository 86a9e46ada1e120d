/*
 * The owner calls update() once per frame to advance the phase, and draw() to render the bead
 * centred on its scaled position. The tint's alpha follows the phase, and draw leaves the batch
 * color as it found it.
 */
package com.jalreno.android.livewallpapers.newyearseve.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * A bead of light on the tree. Its brightness follows a sine wave between 0 and maxAlpha; rate is
 * the phase step per update, so beads with different rates blink out of step.
 */
public class BlinkingBead {

	private final Texture texture;
	private final Color color;
	private final float rate;
	private final float maxAlpha;
	// sprite size factor against the 1080x1920 reference screen
	private final float size;
	// fit factor of the background texture; positions are in background texture pixels
	private final float backgroundScale;

	private float x;
	private float y;
	private float phase;

	public BlinkingBead(Texture texture, Color color, float rate, float x, float y, float maxAlpha,
			float scaleX, float scaleY, float backgroundScale) {
		this.texture = texture;
		this.color = color;
		this.rate = rate;
		this.maxAlpha = maxAlpha;
		// The smaller screen factor is used for both sides, so the bead keeps its texture's aspect
		// ratio.
		this.size = Math.min(scaleX, scaleY);
		this.backgroundScale = backgroundScale;
		setPosition(x, y);
	}

	/**
	 * Places the bead's centre at x, y pixels of the background texture, counted from its
	 * bottom-left corner.
	 */
	public void setPosition(float x, float y) {
		this.x = x * backgroundScale;
		this.y = y * backgroundScale;
	}

	public void update() {
		phase += rate;
		// Wrapping keeps phase within one turn, so float precision does not drift over a long run;
		// at rate 0.1 it wraps about every 63 updates.
		if (phase > MathUtils.PI2) {
			phase -= MathUtils.PI2;
		}
	}

	public void draw(SpriteBatch batch) {
		// A phase of 0 gives half of maxAlpha, pi/2 gives the full maxAlpha and 3pi/2 gives zero.
		float alpha = maxAlpha * (0.5f + 0.5f * MathUtils.sin(phase));
		float width = texture.getWidth() * size;
		float height = texture.getHeight() * size;
		float batchColor = batch.getPackedColor();
		batch.setColor(color.r, color.g, color.b, color.a * alpha);
		batch.draw(texture, x - width / 2, y - height / 2, width, height);
		batch.setPackedColor(batchColor);
	}
}
