/*
 * Moves TreeScreen.scrollX in a loop that sleeps 10 ms per step, blocking whatever thread runs it
 * for the whole animation. Each step clamps the position and copies it to TreeScreen.savedScroll.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

/**
 * TreeScreen's scroll animation after a drag, the counterpart of the wallpaper's ScrollAnimator:
 * forward moves scrollX up, otherwise down, with a step that slows to a stop.
 */
class CarouselScrollRunnable implements Runnable
{
	final TreeScreen screen;
	final boolean forward;

	CarouselScrollRunnable(TreeScreen screen, boolean forward)
	{
		this.screen = screen;
		this.forward = forward;
	}

	@Override
	public void run() {
		// The step starts at 6 and drops 0.1 every 10 ms, about 60 steps over roughly 0.6 s.
		float scroll = 6.0f;
		// The steps add up to 6 + 5.9 + ... + 0.1, about 183 px in total when nothing clamps.
		while(scroll > 0)
		{
			if(forward)
			{
				screen.scrollX += scroll;
			}
			else
			{
				screen.scrollX -= scroll;
			}
			scroll -= 0.1f;
			// keeps the view on the background
			if(screen.scrollX <= screen.screenWidth / 2)
			{
				screen.scrollX = screen.screenWidth / 2;
			}
			// If the background is narrower than the screen, this second clamp wins.
			if(screen.scrollX >= screen.backgroundWidth - screen.screenWidth / 2)
				screen.scrollX = screen.backgroundWidth - screen.screenWidth / 2;
			// saved on every step, so the position survives a rebuild
			TreeScreen.savedScroll = screen.scrollX;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt stops the scroll where it is.
				return;
			}
		}
	}
}
