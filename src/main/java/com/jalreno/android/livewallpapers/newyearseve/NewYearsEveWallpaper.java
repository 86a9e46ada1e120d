/*
 * Draws a live wallpaper of a scaled fir-tree background with optional blinking beads, a snowfall
 * effect and optional shimmer, all through one sprite batch under a camera that pans only
 * horizontally. resize rebuilds the camera, batch, font and shine texture, then calls
 * loadPreferences, which reads shared preferences and rebuilds the background texture and every
 * effect from them. render limits the frame rate, reloads preferences when
 * WallpaperSettings.finishing is set, advances the effects and draws them. scrollOffset is set
 * either by launcher offsets in offsetChange or by drag gestures that start a ScrollAnimator
 * thread, and a double tap can open the settings activity.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;
import com.jalreno.android.livewallpapers.libgdx.BaseWallpaperListener;
import com.jalreno.android.livewallpapers.libgdx.LibGDXWallpaperService;
import com.jalreno.android.livewallpapers.newyearseve.effects.BlinkingBead;
import com.jalreno.android.livewallpapers.newyearseve.effects.FireworkEffect;
import com.jalreno.android.livewallpapers.newyearseve.effects.Shimmer;

public class NewYearsEveWallpaper extends BaseWallpaperListener {
	
	/**
	 * Prepended to every preference key read in loadPreferences.
	 */
	public static String keyPrefix = "com_jalreno_android_livewallpapers_newyearseve_";
	
	private Texture backgroundTexture;
	private Texture shineTexture;
		
	private BitmapFont fpsFont;
	Shimmer shimmer;
	private BlinkingBead[] beads;
	FireworkEffect snowfall;
	

	// -1000 means that no scroll offset has been saved
	static float savedScrollOffset = -1000;
	/**
	 * Static, so it remembers which orientation's background was loaded last across instances.
	 */
	private static boolean portraitTreeLoaded = false;
	public LibGDXWallpaperService service;

	float backgroundWidth;
	private float screenHeight;
	float screenWidth;
	public float bottomMargin;

	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	
	private boolean shimmerEnabled;
	private boolean blinkingBeadsEnabled;
	private boolean doubleTapEnabled;

	private boolean scrollingEnabled;
	boolean offsetUpdated;
	
	private boolean showFps;
	
	/**
	 * World x of the camera centre; while scrolling is enabled it is kept between screenWidth/2
	 * and backgroundWidth - screenWidth/2.
	 */
	float scrollOffset;
	
	boolean touchDown;
	int touchDownX;
	int touchX;
	int touchY;
	
	boolean swipedLeft;
	boolean swipedRight;
	/**
	 * Nanoseconds, so 0.4 s is the longest gap between two taps that still counts as a double tap.
	 */
	private long doubleTapInterval = 400000000;
	private long lastTapTime ;
	private int tapCount;
	
	private int snowCount;
	private int windStrength;
	private int frameRate;
	
	public float scaleX = 1;
	public float scaleY = 1;
	private float backgroundScale = 1;


	@Override
	public void onCreateOrResume() {

		Gdx.input.setInputProcessor(this);

	}
	
	public void setInputEnabled(boolean enabled) {
		if (enabled) {
			Gdx.input.setInputProcessor(this);
		}
	}
	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		
		touchX = x;
		touchY = y;
		
		// With scrolling off, the camera is pinned to the background centre and the drag is
		// ignored.
		if (!scrollingEnabled) {
			scrollOffset = backgroundWidth / 2;
			return false;
		}
		
		// Positive when the finger moved left of the touch-down point, and a move of more than 10
		// pixels counts as a swipe; for example down at 500 and drag to 480 gives 20, so
		// swipeRight. The flags make each direction fire once per drag until the direction
		// reverses or touchUp clears them.
		float deltaX = touchDownX - x;
		if (Math.abs(deltaX)> 10) {
			
			if (deltaX > 0) {
				if (!swipedRight) {
					swipedRight = true;
					swipedLeft = false;
					swipeRight();					
				}
			} else {
				if (!swipedLeft) {
					swipedLeft = true;
					swipedRight = false;
					swipeLeft();
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		
		touchDown = true;
		
		touchDownX = x;
		touchX = x;
		touchY = y;
		
		return true;
	}
	@Override
	public void render() {
	
		// frameRate comes from the "fps" preference, 30 by default.
		limitFrameRate(frameRate);
		
		GL20
				gl20 = Gdx.graphics.getGL20();
		// Without a GL context the frame is skipped entirely.
		if (gl20 == null) {
			Gdx.app.log("GL", "NULL");
			return;
		}

		// Reloading here picks up changed settings, and loadPreferences clears the flag so this
		// happens once.
		if (WallpaperSettings.finishing) {
			loadPreferences();
		}
		
		updateEffects();
		
		gl20.glClearColor(0, 0, 0, 1);
		gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// Only x follows the scroll; y stays at screenHeight/2 as set in resize.
		camera.position.x = scrollOffset;
		camera.update();
		
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		// The whole texture is stretched to backgroundWidth by screenHeight, starting at the world
		// origin.
		spriteBatch.draw(backgroundTexture,
				0, 0, backgroundWidth, screenHeight,
				0, 0, backgroundTexture.getWidth(), backgroundTexture.getHeight(), false, false);
		
		if (beads != null) {
			for (int i = 0; i < beads.length; i++) {
				beads[i].draw(spriteBatch);
			}
		}
		
		snowfall.draw(spriteBatch);
		
		if (shimmer!=null) {
			shimmer.draw(spriteBatch);
		}
		
		if (showFps) {
			// Anchored 5 pixels inside the left edge of the visible area, which is the camera
			// centre minus half the screen width.
			fpsFont.draw(spriteBatch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 5 + camera.position.x - Gdx.graphics.getWidth()/2, screenHeight - bottomMargin - 5);
		}

		spriteBatch.end();
	}

	@Override
	public void resize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;

		// Viewport matches the screen so one world unit is one pixel, and the camera starts
		// centred on the first screen.
		camera = new OrthographicCamera(100, 100);
		camera.viewportWidth = screenWidth;
		camera.viewportHeight = screenHeight;
		camera.position.set(camera.viewportWidth/2f, camera.viewportHeight/2f, 0);
		camera.update();

		// The previous size's batch, font and shine texture are released before new ones are made.
		if (spriteBatch != null) {
			spriteBatch.dispose();
		}
		spriteBatch = new SpriteBatch();

		if (fpsFont != null) {
			fpsFont.dispose();
		}
		fpsFont = new BitmapFont();

		if (shineTexture != null) {
			shineTexture.dispose();
		}
		shineTexture = new Texture(Gdx.files.internal("images/shine.png"));
		
		// Must run after the screen size and shine texture are set, because the background scale
		// and the beads depend on them.
		loadPreferences();
	}
	
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {		
		touchDown = false;
		boolean swiped = swipedLeft || swipedRight;
		swipedLeft = false;
		swipedRight = false;
		// the end of a swipe is not a tap
		if (swiped) {
			tapCount = 0;
			return true;
		}
		// More than 0.4 s since the last tap starts a new count, so only two quick taps reach 2.
		if (TimeUtils.nanoTime() - lastTapTime > doubleTapInterval) {
			tapCount = 0;
		}
		tapCount++;
		lastTapTime = TimeUtils.nanoTime();
		// a double tap opens the settings, except in the preview
		if (tapCount == 2 && doubleTapEnabled && !previewing) {
			Intent intent = new Intent(service, WallpaperSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
		return true;
	}

	public void loadPreferences() {

		scrollingEnabled = PreferenceManager.getDefaultSharedPreferences(
				service).getBoolean(keyPrefix + "scrolling", true);
		
		doubleTapEnabled = PreferenceManager.getDefaultSharedPreferences(
				service).getBoolean(keyPrefix + "doubleTap", false);

		blinkingBeadsEnabled = PreferenceManager.getDefaultSharedPreferences(
                service).getBoolean(keyPrefix + "blinkingBeads", true);

		shimmerEnabled = PreferenceManager.getDefaultSharedPreferences(
                service).getBoolean(keyPrefix + "shimmer", false);

		snowCount  = PreferenceManager.getDefaultSharedPreferences(
                service).getInt(keyPrefix + "countOfSnow", 900);

		windStrength  = PreferenceManager.getDefaultSharedPreferences(
                service).getInt(keyPrefix + "windStrength", 1);

		showFps  = PreferenceManager.getDefaultSharedPreferences(
                service).getBoolean(keyPrefix + "showFPS", false);
		
		String framerateString = PreferenceManager.getDefaultSharedPreferences(
				service).getString(keyPrefix + "fps", "30");
		// Throws NumberFormatException if the stored value is not an integer.
		frameRate = Integer.parseInt(framerateString);
		
		// Scale relative to a 1080x1920 reference, for example a 720x1280 screen gives about 0.667
		// on both axes.
		scaleX = Gdx.graphics.getWidth() / 1080f;
		scaleY = Gdx.graphics.getHeight() / 1920f;
		
		if (backgroundTexture != null) {
			backgroundTexture.dispose();
			backgroundTexture = null;
		}
		
		// Portrait screens get the portrait tree, square and landscape screens the landscape one.
		if (screenHeight > screenWidth) {
			if (!portraitTreeLoaded || backgroundTexture == null) {
				backgroundTexture = new Texture(Gdx.files
						.internal("images/fir-tree-portrait.jpg"));
				portraitTreeLoaded = true;
			}
		} else if (portraitTreeLoaded || backgroundTexture == null) {
			backgroundTexture = new Texture(Gdx.files
					.internal("images/fir-tree-landscape2.jpg"));
			portraitTreeLoaded = false;
		}
		

		// Height fills the screen above bottomMargin and width keeps the aspect ratio; a 2000x1000
		// texture on a 1500-pixel-high screen with no margin gives scale 1.5 and width 3000.
		backgroundScale = (screenHeight - bottomMargin) / backgroundTexture.getHeight();
		backgroundWidth = backgroundTexture.getWidth() * backgroundScale;
		
		if (shimmerEnabled) {
			shimmer = new Shimmer(500, backgroundWidth, scaleX, scaleY);
		} else {
			shimmer = null;
		}
		
		// Recreated on every load so a changed snow count or wind strength takes effect, covering
		// the full background width.
		snowfall = new FireworkEffect(snowCount, (int) backgroundWidth, Gdx.graphics.getHeight(), windStrength, scaleY);
		
		if (blinkingBeadsEnabled) {
			layoutBeads();
		} else {
			beads = null;
		}
		
		// Centred by default; a saved offset, when one exists, replaces it but is clamped so the
		// view stays on the background.
		scrollOffset = backgroundWidth / 2;

		if (scrollingEnabled) {
			if (savedScrollOffset != -1000) {
				scrollOffset = Math.min(Math.max(savedScrollOffset, screenWidth / 2), backgroundWidth - screenWidth / 2);
			}
		}
		
		WallpaperSettings.finishing = false;
		
	}
	
	private void layoutBeads() {
		
		beads = new BlinkingBead[18];
		for (int i = 0; i < beads.length; i++) {
			// the random colour components are not used, every bead gets the same colour
			boolean red = RandomUtil.randomBoolean();
			boolean green = RandomUtil.randomBoolean();
			boolean blue = RandomUtil.randomBoolean();
			
			Color color = new Color(1, 1, 0.9f, 1);
			
			// Each bead gets a random value from 0.025 to 0.9 and is placed later by setPosition.
			beads[i] = new BlinkingBead(shineTexture, color, RandomUtil.randomFloat(0.025f, 0.9f), 0, 0, 1, scaleX, scaleY, backgroundScale);
		}
		
		// Orientation is taken from the current Gdx dimensions, and each orientation has its own
		// fixed set of 18 coordinates.
		if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
			beads[0].setPosition(705, 1050);
			beads[1].setPosition(810, 870);
			beads[2].setPosition(900, 880);
			beads[3].setPosition(870, 740);
			beads[4].setPosition(800, 670);
			beads[5].setPosition(580, 690);
			beads[6].setPosition(610, 590);
			beads[7].setPosition(900, 570);
			beads[8].setPosition(450, 440);
			beads[9].setPosition(750, 430);
			beads[10].setPosition(945, 465);
			beads[11].setPosition(620, 380);
			beads[12].setPosition(960, 370);
			beads[13].setPosition(430, 270);
			beads[14].setPosition(590, 270);
			beads[15].setPosition(800, 255);
			beads[16].setPosition(850, 280);
			beads[17].setPosition(975, 275);
		} else {
			beads[0].setPosition(925.9259259f,  777.7777778f);
			beads[1].setPosition(1003.7037037f, 644.4444444f);
			beads[2].setPosition(1070.3703704f, 651.8518519f);
			beads[3].setPosition(1048.1481481f, 548.1481481f);
			beads[4].setPosition(996.2962963f,  496.2962963f);
			beads[5].setPosition(840.7407407f,  511.1111111f);
			beads[6].setPosition(855.5555556f,  437.037037f);
			beads[7].setPosition(1070.3703704f, 422.2222222f);
			beads[8].setPosition(737.037037f,   325.9259259f);
			beads[9].setPosition(959.2592593f,  318.5185185f);
			beads[10].setPosition(1103.7037037f,344.4444444f);
			beads[11].setPosition(862.962963f,  281.4814815f);
			beads[12].setPosition(1114.8148148f,274.0740741f);
			beads[13].setPosition(722.2222222f, 200);
			beads[14].setPosition(840.7407407f, 200);
			beads[15].setPosition(996.2962963f, 188.8888889f);
			beads[16].setPosition(1033.3333333f,207.4074074f);
			beads[17].setPosition(1125.9259259f,203.7037037f);
		}
	}

	public void swipeRight() {
		// No animation starts when a launcher offset change has just arrived; the flag is cleared
		// so the next swipe does animate.
		if (!offsetUpdated) {
			animateScroll(true);
		}
		offsetUpdated = false;
	}
	
	public void swipeLeft() {
		if (!offsetUpdated) {
			animateScroll(false);
		}
		offsetUpdated = false;
	}
	
	private void animateScroll(boolean forward) {
        // The animation runs on its own thread and receives this listener and the direction.
        new Thread(new ScrollAnimator(this, forward)).start();
		
	}


	public void updateEffects() {
		if (beads != null) {
			for (int i = 0; i < beads.length; i++) {
				beads[i].update();
			}
		}
		snowfall.update();
		if (shimmer!=null) {
			shimmer.update();
		}
		
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		
		if (!scrollingEnabled) {
			scrollOffset = backgroundWidth / 2;
			return;
		}
		
		offsetUpdated = true;
		
		// Maps the launcher offset from 0 to 1 onto the background and then clamps it; with
		// screenWidth 1080 and backgroundWidth 3000, 0 gives 360, clamped to 540, and 1 gives
		// 2640, clamped to 2460.
		scrollOffset = screenWidth / 3 + xOffset * (backgroundWidth - screenWidth * 2/3);
		if (scrollOffset <= screenWidth / 2) {
			scrollOffset = screenWidth / 2;
		}
		if (scrollOffset >= backgroundWidth - screenWidth / 2) {
			scrollOffset = backgroundWidth - screenWidth / 2;
		}
	}
}
