/*
 * Renders a horizontally scrolling tree scene for a libGDX wallpaper: a background image sized to
 * the screen height, 18 blinking ornaments, fireworks and a shimmer. create must run before
 * resize, which picks the image by orientation, rebuilds every effect, sets the scroll position
 * and registers this object for input; render assumes resize has run. Each frame advances the
 * effects, then draws them through a camera centered on scrollX. A drag of more than 10 pixels
 * starts a scroll animation on a new thread that works on this object.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;

import com.jalreno.android.livewallpapers.libgdx.BaseWallpaperListener;
import com.jalreno.android.livewallpapers.newyearseve.RandomUtil;
import com.jalreno.android.livewallpapers.newyearseve.effects.BlinkingBead;
import com.jalreno.android.livewallpapers.newyearseve.effects.FireworkEffect;
import com.jalreno.android.livewallpapers.newyearseve.effects.Shimmer;

public class TreeScreen extends BaseWallpaperListener {

	// -1000 means no scroll position has been saved yet
	static float savedScroll = -1000;
	int touchX;
	int touchY;
	boolean touchDown;
	/**
	 * X where the current touch began; drags measure their distance from it.
	 */
	int touchStartX; 
	/**
	 * These two flags let one gesture start at most one animation per direction; touchUp clears
	 * both.
	 */
	boolean movingRight;
	boolean movingLeft;
	public float margin = 0;

	private com.badlogic.gdx.graphics.OrthographicCamera camera;

	private com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch;
	private com.badlogic.gdx.graphics.g2d.BitmapFont font;
	float screenWidth;
	private float screenHeight;
	private com.badlogic.gdx.graphics.Texture background;
	float backgroundWidth;
	private com.badlogic.gdx.graphics.Texture shine;
	
	FireworkEffect fireworks;
	Shimmer sparkles;
	/**
	 * World x at the screen's center; resize keeps a restored value between screenWidth/2 and
	 * backgroundWidth - screenWidth/2.
	 */
	float scrollX;

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	private float scale = 1;
	private boolean ready;

	private BlinkingBead[] ornaments;
	private int snowCount;
	private int windStrength;
	private boolean paused;
	private int frameRate;
	
	private static boolean portrait;

	private void animateScroll(boolean forward)
	{
		new Thread(new CarouselScrollRunnable(this, forward)).start();
	}

	private void layoutOrnaments() {
		// Every ornament gets the same warm white color and a random rate between 0.025 and 0.9.
		ornaments = new BlinkingBead[18];
		for(int i=0; i < ornaments.length; i++)
		{
			boolean delay = RandomUtil.randomBoolean();
			boolean left = RandomUtil.randomBoolean();
			boolean up = RandomUtil.randomBoolean();
			com.badlogic.gdx.graphics.Color color = new com.badlogic.gdx.graphics.Color(1f, 1f, 0.9f, 1f);
			float rate = RandomUtil.randomFloat(0.025f, 0.9f);
			ornaments[i] = new BlinkingBead(
							shine, color, rate, 
				0, 0,  
				1f, scaleX,scaleY, scale);
		
		}
		// Portrait and landscape use separate fixed position sets, one per orientation, like the
		// two background images chosen in resize.
		if(Gdx.graphics.getWidth() < Gdx.graphics.getHeight())
		{
			ornaments[0].setPosition(705, 1020);
			ornaments[1].setPosition(810, 840);
			ornaments[2].setPosition(900, 850);
			ornaments[3].setPosition(870, 740);
			ornaments[4].setPosition(800, 670);
			ornaments[5].setPosition(580, 690);
			ornaments[6].setPosition(610, 590);
			ornaments[7].setPosition(900, 570);
			ornaments[8].setPosition(450, 440);
			ornaments[9].setPosition(750, 430);
			ornaments[10].setPosition(945, 465);
			ornaments[11].setPosition(620, 380);
			ornaments[12].setPosition(960, 370);
			ornaments[13].setPosition(430, 270);
			ornaments[14].setPosition(590, 270);
			ornaments[15].setPosition(800, 255);
			ornaments[16].setPosition(850, 280);
			ornaments[17].setPosition(975, 275);
			
		}
		else
		{

			ornaments[0].setPosition(925.9259f, 755.55554f);
			ornaments[1].setPosition(1003.7037f, 629.62964f);
			ornaments[2].setPosition(1070.3704f, 637.03705f);
			ornaments[3].setPosition(1048.1481f, 548.14813f);
			ornaments[4].setPosition(996.29626f, 496.2963f);
			ornaments[5].setPosition(840.7407f, 511.1111f);
			ornaments[6].setPosition(855.55554f, 437.03702f);
			ornaments[7].setPosition(1070.3704f, 422.22223f);
			ornaments[8].setPosition(737.03705f, 325.92593f);
			ornaments[9].setPosition(959.2592f, 318.51852f);
			ornaments[10].setPosition(1103.7037f, 344.44443f);
			ornaments[11].setPosition(862.96295f, 281.48148f);
			ornaments[12].setPosition(1114.8148f, 274.07407f);
			ornaments[13].setPosition(722.2222f, 200);
			ornaments[14].setPosition(840.7407f, 200);
			ornaments[15].setPosition(996.29626f, 188.88889f);
			ornaments[16].setPosition(1033.3334f, 207.40741f);
			ornaments[17].setPosition(1125.9259f, 203.7037f);
		}
	}

	@Override
	public void create() {
		// The 100 by 100 viewport is replaced with the screen size in resize.
		camera = new com.badlogic.gdx.graphics.OrthographicCamera(100,100);
		spriteBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
		font = new com.badlogic.gdx.graphics.g2d.BitmapFont();

		shine = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("images/shine.png"));
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		touchX = x;
		touchY = y;

		// Before the first resize, a drag only moves scrollX to half the background width and
		// scrolls nothing.
		if(!ready) {
			scrollX = backgroundWidth / 2f;
			return false;
		}
		
		// Positive when the finger moves left: starting at 500 and dragging to 480 gives 20, which
		// is over the 10 pixel threshold, so it scrolls forward.
		final float diff = touchStartX - x;

		if(Math.abs(diff) > 10)
		{
			if (diff > 0) {
				if(!movingRight)
				{
					movingRight = true;
					movingLeft = false;
					scrollForward();
				}
			} else {
				if(!movingLeft)
				{
					movingLeft = true;
					movingRight = false;
					scrollBackward();
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		touchDown  = true;
		touchStartX = x;
		touchX = x;
		touchY = y;
		return true;
	}

	@Override
	public void render() {
		limitFrameRate(frameRate);

		final com.badlogic.gdx.graphics.GL20 gl = Gdx.graphics.getGL20();

		// Skips the frame when no GL context is available.
		if(gl == null)
		{
			Gdx.app.log("GL", "NULL");
			return;
		}
		update();
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Centering the camera on scrollX maps that world x to the middle of the screen.
		camera.position.x = scrollX;
		camera.update();

		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		// The whole texture is stretched to backgroundWidth by the screen height.
		spriteBatch.draw(background, 0, 0, backgroundWidth, screenHeight,
				0,0, background.getWidth(), background.getHeight(),false, false);

		if(ornaments != null)
		{
			for (int i = 0; i < ornaments.length; i++) {
				ornaments[i].draw(spriteBatch);
			}
		}
		fireworks.draw(spriteBatch);
		if(sparkles != null)
		sparkles.draw(spriteBatch);
		spriteBatch.end();
	}

	@Override
	public void resize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		camera.viewportWidth = screenWidth;
		camera.viewportHeight = screenHeight;
		camera.position.set(camera.viewportWidth/2, camera.viewportHeight/2,0);
		camera.update();

		snowCount = 700;
		windStrength = 1;
		paused = false;
		frameRate = 30;
		// These are ratios against a 1080 by 1920 layout; a 720 pixel wide screen gives a scaleX
		// of 0.667.
		scaleX = Gdx.graphics.getWidth() / 1080f;
		scaleY = Gdx.graphics.getHeight() / 1920f;

		if(background != null)
		{
			background.dispose();
			background = null;
		}

		// The old texture was disposed and nulled above, so whichever branch runs always loads a
		// new one.
		if(height > width)
		{
			if((!portrait) || background == null)
			{
				background = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("images/fir-tree-portrait.jpg"));
				portrait = true;
			}
		}
		else
		{
			if((portrait) || background == null)
			{
				background = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal("images/fir-tree-landscape2.jpg"));
				portrait = false;
			}
		}
		// Fits the image to height minus margin. With height 1920, margin 0 and background.getHeight() of
		// 1280, scale is 1.5 and backgroundWidth is 1.5 × background.getWidth().
		scale = (height - margin)/ background.getHeight();
		backgroundWidth = background.getWidth() * scale;

		// The effects and ornaments are rebuilt on each resize with the new backgroundWidth and
		// scale, which layoutOrnaments reads.
		sparkles = new Shimmer(500, backgroundWidth, scaleX, scaleY);
		fireworks = new FireworkEffect(snowCount, (int)backgroundWidth, Gdx.graphics.getHeight(), windStrength, scaleY);
		layoutOrnaments();

		// Setting ready lets touchDragged start scrolling.
		ready = true;
		scrollX = backgroundWidth * 1f/2;
		if(savedScroll != -1000)
		{
			// Clamps the saved value into the visible range: with a screenWidth of 1080 and a
			// backgroundWidth of 2000, a saved 100 becomes 540 and 1700 becomes 1460.
			scrollX = Math.min(Math.max(savedScroll, screenWidth / 2), backgroundWidth - screenWidth / 2);
		}

		Gdx.input.setInputProcessor(this);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Clearing the direction flags lets the next drag start a new animation.
		touchDown  = false;
		movingLeft = false;
		movingRight = false;
		return true;
	}

	@Override
	public void touchDrop(int x, int y) {

	}
	
	public void scrollForward()
	{
		animateScroll(true);
	}
	
	public void scrollBackward()
	{
		animateScroll(false);
	}

	public void update() {
		
		if(ornaments != null)
		{
			for (int i = 0; i < ornaments.length; i++) {
				ornaments[i].update();
			}
		}
		// fireworks has no null check, so update relies on resize having run.
		fireworks.update();
		if(sparkles != null)
		sparkles.update();
	}

	@Override
	public void resume() {
		// Input is registered again on resume, as resize also does.
		Gdx.input.setInputProcessor(this);
	}

}
