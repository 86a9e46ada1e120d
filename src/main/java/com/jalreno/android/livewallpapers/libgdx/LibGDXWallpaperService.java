/*
 * Wallpaper service that builds the libGDX configuration and the NewYearsEveWallpaper listener,
 * links the listener back to itself, and hands both to initialize().
 */
package com.jalreno.android.livewallpapers.libgdx;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.jalreno.android.livewallpapers.newyearseve.NewYearsEveWallpaper;

/**
 * The live wallpaper service: runs NewYearsEveWallpaper with touch events on.
 */
public class LibGDXWallpaperService extends AndroidLiveWallpaperService {

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// without this the wallpaper gets no touch events
		config.getTouchEventsForLiveWallpaper = true;

		NewYearsEveWallpaper wallpaper = new NewYearsEveWallpaper();
		// the wallpaper reads its preferences and starts the settings through the service
		wallpaper.service = this;

		// The service field is set before initialize, so it is in place before any listener
		// callback can run.
		initialize(wallpaper, config);
	}
}
