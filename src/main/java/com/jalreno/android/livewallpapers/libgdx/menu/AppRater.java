/*
 * Keeps three default-preference values: launch count, first-launch time and a stop flag.
 * maybeShowRater updates the first two on each call and decides whether to prompt. showRater
 * builds the dialog, whose buttons RaterClickListener turns back into those same values.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalreno.android.livewallpapers.newyearseve.NewYearsEveWallpaper;
import com.jalreno.android.livewallpapers.newyearseve.R;

/**
 * Asks for a rating once the app has been opened often enough over enough days, the same
 * launch-count and first-launch pattern as PromoterHelper.
 */
public class AppRater
{
	static final int LAUNCHES_UNTIL_PROMPT = 5;
	static final int DAYS_UNTIL_PROMPT = 2;

	static final String KEY_LAUNCH_COUNT = NewYearsEveWallpaper.keyPrefix + "rater_launch_count";
	static final String KEY_DATE_FIRSTLAUNCH = NewYearsEveWallpaper.keyPrefix + "rater_date_firstlaunch";
	static final String KEY_DONT_SHOW_AGAIN = NewYearsEveWallpaper.keyPrefix + "rater_dontshowagain";

	/**
	 * Counts this launch and shows the prompt when both the count and the days are reached,
	 * unless the user has rated or declined.
	 */
	public static void maybeShowRater(Activity activity) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Once the stop flag is set, launches are no longer counted.
		if(sharedPreferences.getBoolean(KEY_DONT_SHOW_AGAIN, false))
			return;
		final SharedPreferences.Editor edit = sharedPreferences.edit();
		long launch_count = sharedPreferences.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		edit.putLong(KEY_LAUNCH_COUNT, launch_count);

		long date_firstLaunch = sharedPreferences.getLong(KEY_DATE_FIRSTLAUNCH, 0);
		// 0 means no first launch is stored yet, so the current time becomes the first launch.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			edit.putLong(KEY_DATE_FIRSTLAUNCH, date_firstLaunch);
		}
		// apply() writes in the background; the decision below uses the local values, not a
		// re-read.
		edit.apply();

		// The day limit is 2 x 24 x 60 x 60 x 1000 = 172,800,000 ms, computed in long through 24L.
		// For example, on the fifth launch with the first launch three days ago, the prompt shows.
		// A dialog closed without pressing a button leaves every value as it was, so the next
		// launch prompts again.
		if(launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
		{
			showRater(activity);
		}
	}

	public static void showRater(Activity activity)
	{
		RaterClickListener listener = new RaterClickListener(activity);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.rater_title)
				.setMessage(R.string.rater_message)
				.setPositiveButton(R.string.rater_rate, listener)
				.setNeutralButton(R.string.rater_later, listener)
				.setNegativeButton(R.string.rater_never, listener)
				.show();
	}
}
