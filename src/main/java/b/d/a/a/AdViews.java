/*
 * Static ad helpers for a screen. setBanner empties a layout container and then either adds one
 * new SDK banner view to it or hides it. showOfferwall passes the request straight to the ad SDK
 * and returns its result.
 */
package b.d.a.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalreno.ads.AdJalrenoBanner;
import com.jalreno.ads.AdJalrenoSDK;

/**
 * Ad helper: banners and the full-screen offerwall.
 */
public class AdViews {

	/**
	 * Puts a banner into the view viewId of activity. With show false the view's banners are
	 * removed and the view is hidden.
	 */
	public static void setBanner(Activity activity, int viewId, boolean show, boolean persistent) {
		View view = activity.findViewById(viewId);
		// When the id is not found (findViewById gives null) or the view cannot hold children, the
		// call does nothing.
		if (!(view instanceof ViewGroup)) {
			return;
		}
		ViewGroup container = (ViewGroup) view;
		// Old banners are removed first, so repeated calls with show true leave exactly one banner
		// in the container.
		container.removeAllViews();
		if (!show) {
			container.setVisibility(View.GONE);
			return;
		}
		// The banner fills the container's width and wraps its height; persistent is handed to the
		// banner unchanged.
		container.addView(new AdJalrenoBanner(activity, persistent),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the full-screen offerwall. Returns false if it could not be shown.
	 */
	public static boolean showOfferwall() {
		return AdJalrenoSDK.showOfferwall();
	}
}
