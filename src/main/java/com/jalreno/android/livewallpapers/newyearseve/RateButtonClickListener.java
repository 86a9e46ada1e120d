/*
 * Preference click handler holding the WallpaperSettings screen; each click passes it to
 * b.d.a.a.a.a.RateApp.open and consumes the event.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import android.preference.Preference;

class RateButtonClickListener implements Preference.OnPreferenceClickListener {

	final WallpaperSettings settings;
	
	RateButtonClickListener(WallpaperSettings settings){
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		b.d.a.a.a.a.RateApp.open(settings);
		// Returning true marks the click as handled.
		return true;
	}
}
