/*
 * Opens the running app's store listing by building a market URI from its package name and passing
 * it to Utils.startMarket.
 */
package b.d.a.a.a.a;

import android.app.Activity;

import com.jalreno.ads.Utils;

/**
 * Rate helper: opens the app's page in the store (the web page if there is no store app).
 */
public class RateApp {

	public static void open(Activity activity) {
		Utils.startMarket(activity, "market://details?id=" + activity.getPackageName());
	}
}
