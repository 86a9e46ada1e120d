package b.d.a.a;

import android.app.Activity;

import com.jalreno.ads.AdJalrenoSDK;

/**
 * Ad helper for the screen it was made for: loads a video ad and shows it.
 */
public class b_2 {

	/**
	 * Made for the given screen; the SDK shows the video over its current activity.
	 */
	public b_2(Activity activity) {
	}

	/**
	 * Requests a video, so that one is ready when b() is called.
	 */
	public void a() {
		AdJalrenoSDK.requestVideo();
	}

	/**
	 * Shows the loaded video over the screen. Returns false if none could be shown.
	 */
	public boolean b() {
		return AdJalrenoSDK.showVideo();
	}
}
