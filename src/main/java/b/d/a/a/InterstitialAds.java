/*
 * Static entry points for interstitial ads. init starts the SDK for an activity and turns
 * interstitials on. show then asks the SDK to display one and hands it the close callback.
 */
package b.d.a.a;

import android.app.Activity;

import com.jalreno.ads.AdJalrenoSDK;

/**
 * Ad helper: starts the ad SDK and shows interstitials.
 */
public class InterstitialAds {

	/**
	 * Starts the ad SDK for activity, with interstitials preloaded for show(Runnable); later calls switch
	 * the SDK to the given activity.
	 */
	public static void init(Activity activity) {
		AdJalrenoSDK.initialize(activity, false);
		// Enabling comes after initialize, so the switch is applied to the SDK session started on
		// the line above.
		AdJalrenoSDK.enableInterstitials(true);
	}

	/**
	 * Shows an interstitial; onClose runs when it closes. Returns false if none could be shown.
	 */
	public static boolean show(Runnable onClose) {
		return AdJalrenoSDK.showInterstitial(onClose);
	}
}
