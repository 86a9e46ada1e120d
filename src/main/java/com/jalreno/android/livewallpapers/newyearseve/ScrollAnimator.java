/*
 * Runs one eased scroll of the wallpaper on its own thread, moving scrollOffset by a step that
 * shrinks on each 10 ms tick and saving every position to the static savedScrollOffset.
 */
package com.jalreno.android.livewallpapers.newyearseve;

class ScrollAnimator implements Runnable
{
	final NewYearsEveWallpaper wallpaper;
	final boolean forward;

	ScrollAnimator(NewYearsEveWallpaper wallpaper, boolean forward)
	{
		this.wallpaper = wallpaper;
		this.forward = forward;
	}
	@Override
	public void run() {
		// The step drops by 0.1 from 6, giving about 60 ticks and roughly 183 units of travel,
		// clamped to the screen-centered range.
		float scroll = 6.0f;
		while(scroll > 0)
		{
			if(!forward)
			{
				wallpaper.scrollOffset -= scroll;
			}
			else
			{
				wallpaper.scrollOffset += scroll;
			}
			scroll -= 0.1f;
			if(wallpaper.scrollOffset <= wallpaper.screenWidth / 2)
			{
				wallpaper.scrollOffset = wallpaper.screenWidth / 2;
			}
			if(wallpaper.scrollOffset >= wallpaper.backgroundWidth - wallpaper.screenWidth/ 2)
				wallpaper.scrollOffset = wallpaper.backgroundWidth - wallpaper.screenWidth/ 2;
			NewYearsEveWallpaper.savedScrollOffset = wallpaper.scrollOffset;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
	}
}
