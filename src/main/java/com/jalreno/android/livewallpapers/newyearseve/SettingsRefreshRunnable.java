/*
 * When run, calls finishActivity on the WallpaperSettings instance it was given at construction.
 */
package com.jalreno.android.livewallpapers.newyearseve;

class SettingsRefreshRunnable implements Runnable {
	
	final WallpaperSettings settings;
	
	SettingsRefreshRunnable(WallpaperSettings settings){
		this.settings = settings;
	}
	
	@Override
	public void run() {
        settings.finishActivity();
	}
}
