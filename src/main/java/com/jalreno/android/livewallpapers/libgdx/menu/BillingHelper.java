/*
 * Connects LibGDXMenu to BillingService: a() starts a purchase of the ad_free product with this
 * object as listener, and the callback updates the menu's ad preference.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import billing.BillingService;

/**
 * Buys the ad-free version through the store's billing service. A completed purchase turns the
 * ads off for good.
 */
public class BillingHelper implements BillingService.PurchaseListener {

	static final String AD_FREE_PRODUCT = "ad_free";

	final LibGDXMenu menu;

	BillingHelper(LibGDXMenu menu) {
		this.menu = menu;
	}

	/**
	 * Starts the ad-free purchase.
	 */
	public void a() {
		BillingService.purchase(menu, AD_FREE_PRODUCT, this);
	}

	@Override
	public void onPurchaseFinished(String productId, boolean paid) {
		// Unpaid results and other product ids change nothing.
		if (paid && AD_FREE_PRODUCT.equals(productId)) {
			LibGDXMenu.AdPreferences.setShowAds(menu, false);
		}
	}
}
