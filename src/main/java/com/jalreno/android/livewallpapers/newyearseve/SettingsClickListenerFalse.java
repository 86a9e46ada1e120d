package com.jalreno.android.livewallpapers.newyearseve;

import android.preference.Preference;

class SettingsClickListenerFalse implements Preference.OnPreferenceClickListener {

	final WallpaperSettings settings;
	
	SettingsClickListenerFalse(WallpaperSettings settings){
		this.settings = settings;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		b.d.a.a.a.a.ShareApp.share(settings);
		// Returning false leaves the click unconsumed, so the preference's default handling still
		// runs.
		return false;
	}
}
