/*
 * Preference click handler holding the WallpaperSettings screen; each click hands that screen to
 * b.d.a.a.a.a.ShareApp.share, like RateButtonClickListener but with the opposite return value.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import android.preference.Preference;

class ShareButtonClickListener implements Preference.OnPreferenceClickListener {

	final WallpaperSettings settings;
	
	ShareButtonClickListener(WallpaperSettings settings){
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
