/*
 * Turns each button of the rate dialog into preference writes on AppRater's keys, saved before the
 * dialog closes.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The rate prompt's buttons. Rate opens the store page and No thanks stops the prompt for good;
 * both close the dialog. Later starts the launch count again.
 */
final class RaterClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	RaterClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			// Only the count is zeroed and the first-launch time stays. The day limit is therefore
			// already met, so the prompt returns after five more launches.
			edit.putLong(AppRater.KEY_LAUNCH_COUNT, 0);
		} else {
			edit.putBoolean(AppRater.KEY_DONT_SHOW_AGAIN, true);
		}
		edit.apply();
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			b.d.a.a.a.a.RateApp.open(activity);
		}
	}
}
