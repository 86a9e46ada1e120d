/*
 * Settings screen for the wallpaper, whose layout and behavior depend on whether ads are shown.
 * With ads, it loads the ad preference XML and layout, locks the double-tap option off and sets up
 * the ad helpers; without them it enables that option. finish may show an interstitial, a video or
 * an offerwall before closing with a fade. The share and rate buttons get their own click
 * listeners.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.jalreno.ads.AdJalrenoSDK;
import com.jalreno.android.livewallpapers.libgdx.menu.AppRater;
import com.jalreno.android.livewallpapers.libgdx.menu.LibGDXMenu;

public class WallpaperSettings extends PreferenceActivity  {
	
	public static boolean finishing = false;
	boolean adsEnabled;

	b.d.a.a.VideoAds adHelper;
	
	final void finishActivity()
	{
		finishing = true;
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void initAds()
	{
		// Ads on exit are used on about 59.5% of screens; without initAds this stays false and
		// finish closes directly.
		adsEnabled = com.badlogic.gdx.math.MathUtils.randomBoolean(0.595f);
		b.d.a.a.InterstitialAds.init(this);
		b.d.a.a.AdViews.setBanner(this, R.id.adview, true, false);

		adHelper = new b.d.a.a.VideoAds(this);
	}
	
	
	@Override
	public void finish()
	{

		if(adsEnabled)
		{
			// When the interstitial is shown, finish returns without closing the activity.
			if(b.d.a.a.InterstitialAds.show(new SettingsRefreshRunnable(this))) return;
			if(adHelper != null && com.badlogic.gdx.math.MathUtils.randomBoolean())
			{
				if(!adHelper.show())
				{
					b.d.a.a.AdViews.showOfferwall();
				}
			}
			else
			{
				b.d.a.a.AdViews.showOfferwall();
			}

		}
		finishActivity();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return WallpaperSettings.class.getName().equals(fragmentName);
	}

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both preference files must define the doubleTap key, since its result is used below
		// without a null check.
		addPreferencesFromResource(LibGDXMenu.AdPreferences.getShowAds(this) ? R.xml.prefs_ads : R.xml.prefs);

		CheckBoxPreference doubleTap = (CheckBoxPreference) findPreference(NewYearsEveWallpaper.keyPrefix + "doubleTap");

		if(LibGDXMenu.AdPreferences.getShowAds(this))
		{
			setContentView(R.layout.ads_preference);

			doubleTap.setChecked(false);
			doubleTap.setEnabled(false);
			doubleTap.setSummary(R.string.doubleTap_summary_ads);
			initAds();
			
		}
		else
		{
			AdJalrenoSDK.cancelNotification(this);
			doubleTap.setEnabled(true);
			doubleTap.setSummary(R.string.doubleTap_summary);
		}
		
		findPreference("com_jalreno_android_social_shareButton")
		.setOnPreferenceClickListener(new ShareButtonClickListener(this));
		findPreference("com_jalreno_android_social_rateButton")
		.setOnPreferenceClickListener(new RateButtonClickListener(this));
		
		
		AppRater.maybeShowRater(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adHelper exists only when initAds ran, so videos are requested only with ads on.
		if(adHelper != null)
			adHelper.request();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
