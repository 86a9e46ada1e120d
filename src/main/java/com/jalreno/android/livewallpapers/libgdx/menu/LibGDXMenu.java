/*
 * Activity that sets up its BillingHelper, runs PromoterHelper.checkPromoter, then hands a
 * TreeScreen to libGDX. AdPreferences stores the ads flag in default shared preferences under the
 * wallpaper's key prefix.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.jalreno.android.livewallpapers.newyearseve.NewYearsEveWallpaper;

/**
 * The launcher activity: shows the tree (TreeScreen) and, with ads on, now and then offers the
 * ad-free purchase.
 */
public class LibGDXMenu extends AndroidApplication {

	BillingHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		billingHelper = new BillingHelper(this);
		PromoterHelper.checkPromoter(this);

		initialize(new TreeScreen());
	}

	/**
	 * Whether ads are shown: true until the ad-free purchase completes.
	 */
	public static class AdPreferences {

		static final String KEY_SHOW_ADS = NewYearsEveWallpaper.keyPrefix + "showAds";

		public static boolean getShowAds(Context context) {
			// With nothing stored the flag reads true, so ads stay on until setShowAds writes
			// false.
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_ADS, true);
		}

		static void setShowAds(Context context, boolean showAds) {
			// apply() saves in the background, but a getShowAds call right after already sees the
			// new value through the in-memory preferences.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOW_ADS, showAds).apply();
		}
	}
}
