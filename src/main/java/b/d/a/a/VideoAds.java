/*
 * Instance-style wrapper over the SDK's static video calls. The instance holds no state, so every
 * VideoAds shares the SDK's single video: request starts loading it and show displays it.
 */
package b.d.a.a;

import android.app.Activity;

import com.jalreno.ads.AdJalrenoSDK;

/**
 * Ad helper for the screen it was made for: loads a video ad and shows it.
 */
public class VideoAds {

	/**
	 * Made for the given screen; the SDK shows the video over its current activity.
	 */
	public VideoAds(Activity activity) {
	}

	/**
	 * Requests a video, so that one is ready when show() is called.
	 */
	public void request() {
		AdJalrenoSDK.requestVideo();
	}

	/**
	 * Shows the loaded video over the screen. Returns false if none could be shown.
	 */
	public boolean show() {
		return AdJalrenoSDK.showVideo();
	}
}
