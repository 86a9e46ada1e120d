/*
 * Reads the default display's metrics to report the screen width in pixels and to convert dp
 * values to pixels.
 */
package com.jalreno.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

class DisplayUtils {
    /**
     * Both methods share this object and refill it on each call, so its fields are current only
     * right after a call.
     */
    static final DisplayMetrics metrics = new DisplayMetrics();

    @SuppressWarnings("deprecation")
    static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @SuppressWarnings("deprecation")
    static int dpToPx(Context ctx, int dp) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 is 26.25, plus 0.5 gives 26.75, which truncates to 26 px.
        return (int) (dp * density + 0.5f);
    }
}
