/*
 * Joins libGDX's application, input and live-wallpaper callbacks in one adapter with empty
 * defaults. create() and resume() both lead to onCreateOrResume(), and iconDropped forwards to
 * touchDrop. previewStateChange keeps the preview flag, and limitFrameRate paces rendering by
 * sleeping against the time its last call ended.
 */
package com.jalreno.android.livewallpapers.libgdx;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Base of the libGDX screens: application, input and wallpaper callbacks in one class. Subclasses
 * override what they use; the rest does nothing.
 */
public class BaseWallpaperListener extends InputAdapter implements ApplicationListener, AndroidWallpaperListener {

	// true while the wallpaper runs in the picker's preview
	protected boolean previewing;

	// nanoTime at the end of the last limitFrameRate call
	private long lastFrameTime;

	/**
	 * AndroidLiveWallpaper does not call resume() on the first resume, so the first session gets
	 * its onCreateOrResume() here.
	 */
	@Override
	public void create() {
		onCreateOrResume();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void render() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		onCreateOrResume();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Runs on create and on every resume; subclasses register their input processor here.
	 */
	public void onCreateOrResume() {
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	}

	@Override
	public void previewStateChange(boolean isPreview) {
		previewing = isPreview;
	}

	@Override
	public void iconDropped(int x, int y) {
		touchDrop(x, y);
	}

	/**
	 * An icon was dropped on the home screen at x, y.
	 */
	public void touchDrop(int x, int y) {
	}

	/**
	 * Sleeps so that no more than fps frames are drawn per second. 0 or less means no limit.
	 */
	protected void limitFrameRate(int fps) {
		if (fps > 0) {
			// The wait is the per-frame budget minus the time since the last call ended. At 30 fps
			// the budget is 33,333,333 ns, so 10 ms after the last call the wait is 23,333,333 ns.
			long wait = 1000000000L / fps - (TimeUtils.nanoTime() - lastFrameTime);
			if (wait > 0) {
				try {
					// Splits the wait into whole milliseconds and leftover nanoseconds, here 23 ms
					// and 333,333 ns.
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the caller can still see the interrupt.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Stamped after any sleep, so the next budget counts from here.
		lastFrameTime = TimeUtils.nanoTime();
	}
}
