/*
 * Decides on each call whether to show a purchase promoter dialog to users who still see ads,
 * keeping a launch counter and a first-launch time in the default shared preferences.
 * checkPromoter returns false right after showing the dialog and true otherwise. showPromoter
 * inflates the dialog layout, wiring its cancel button to a dismiss listener and its OK button to
 * BillingClickListener.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.jalreno.android.livewallpapers.newyearseve.NewYearsEveWallpaper;
import com.jalreno.android.livewallpapers.newyearseve.R;

public class PromoterHelper
{

	public static boolean checkPromoter(LibGDXMenu menu) {
		// With ads off, nothing is counted or stored.
		if(!LibGDXMenu.AdPreferences.getShowAds(menu))
			return true;
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(menu);
		final SharedPreferences.Editor edit = sharedPreferences.edit();
		long launch_count = sharedPreferences.getLong(NewYearsEveWallpaper.keyPrefix + "purchase_launch_count", 0);
		launch_count++;
		edit.putLong(NewYearsEveWallpaper.keyPrefix+ "purchase_launch_count", launch_count);

		Long date_firstLaunch = sharedPreferences.getLong(NewYearsEveWallpaper.keyPrefix+ "purchase_date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			edit.putLong(NewYearsEveWallpaper.keyPrefix+ "purchase_date_firstlaunch", date_firstLaunch);
		}
		// The dialog needs both 11 counted calls and three days (259,200,000 ms, which fits in an
		// int) since the first call. The first-launch time is never reset, so after three days
		// only the counter gates it.
		if(launch_count >= 11 && System.currentTimeMillis() >= date_firstLaunch + 3 * 24 * 60 * 60 * 1000)
		{
			showPromoter(menu);
			edit.putLong(NewYearsEveWallpaper.keyPrefix+ "purchase_launch_count", 0);
			edit.apply();
			return false;
		}

		edit.apply();
		return true;
	}

	public static void showPromoter(LibGDXMenu menu) 
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(menu);
		View view = menu.getLayoutInflater().inflate(R.layout.purchase_promoter_dialog, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();

		final Button cancel = view.findViewById(R.id.purchase_promoter_cancel);
		cancel.setOnClickListener(new DismissClickListener(dialog));

		final Button ok = view.findViewById(R.id.purchase_promoter_ok);
		ok.setOnClickListener(new BillingClickListener(dialog, menu));

		dialog.show();

	}

}
