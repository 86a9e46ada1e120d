/*
 * Builds a plain-text send intent whose subject is the app's name and whose text is that name
 * followed by the store link for this package. It shows the intent through a chooser titled with
 * the name.
 */
package b.d.a.a.a.a;

import android.app.Activity;
import android.content.Intent;

import com.jalreno.ads.Utils;

/**
 * Share helper: lets the user send the app's store link with an app of their choice.
 */
public class ShareApp {

	public static void share(Activity activity) {
		String name = Utils.getApplicationName(activity);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.putExtra(Intent.EXTRA_TEXT, name + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		// Wrapping the intent in a chooser makes the system list the matching apps even when the
		// user has set a default one.
		activity.startActivity(Intent.createChooser(intent, name));
	}
}
