/*
 * Holds one AlertDialog and dismisses it on any click of the view it is attached to; the clicked
 * view is not used.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the given dialog on click and does nothing else.
 */
final class DismissClickListener implements View.OnClickListener {
	final AlertDialog dialog;

	DismissClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
