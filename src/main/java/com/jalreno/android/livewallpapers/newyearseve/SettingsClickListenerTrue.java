package com.jalreno.android.livewallpapers.newyearseve;

import android.preference.Preference;

class SettingsClickListenerTrue implements Preference.OnPreferenceClickListener {

	final WallpaperSettings settings;
	
	SettingsClickListenerTrue(WallpaperSettings settings){
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		b.d.a.a.a.a.RateApp.open(settings);
		// Returning true marks the click as handled.
		return true;
	}
}
