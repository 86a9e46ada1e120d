/*
 * Confirm-button handler for the purchase promoter dialog: it closes the dialog first, then calls
 * a() on the menu's billingHelper only when one is set.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import android.app.AlertDialog;
import android.view.View;

final class BillingClickListener implements View.OnClickListener {
 final AlertDialog dialog;
 final LibGDXMenu menu;

BillingClickListener(AlertDialog dialog, LibGDXMenu menu) {
	 this.dialog = dialog;
	 this.menu = menu;
}

@Override
public void onClick(View v) {
	dialog.dismiss();
	if(menu.billingHelper != null)
		menu.billingHelper.a();
}

}
