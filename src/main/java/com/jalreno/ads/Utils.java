/*
 * Public static helpers for apps using the SDK: colour conversion, dp and px scaling, bitmap
 * flipping, device and network queries, and opening a URL. Many delegate to Helpers. The rest use
 * Android's system display metrics, Configuration, Matrix and a regular expression directly.
 */
package com.jalreno.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.regex.Pattern;

public class Utils {

    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color, int targetColor) {
        return Helpers.tintBitmap(sourceBitmap, color, targetColor);
    }

    public static String colorToHex(int color) {
        // Masks off alpha, so 0x80FF8800 becomes "#FF8800".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static int dpToPx(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics, not a Context, and the cast truncates: 3 dp at density
        // 1.5 gives 4 (4.5 cut down).
        return (int) (dp * metrics.density);
    }

    public static Bitmap flipImage(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors across that axis; with both flags false the matrix is the
        // identity.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String getApplicationName(Context context) {
        return Helpers.getAppName(context);
    }

    public static int getForegroundColorBasedOnBrightness(int backgroundColor) {
        final double CONTRAST_THRESHOLD = 0.5;
        // Luminance at or above 0.5 picks black text, and anything below picks white.
        return (Helpers.luminance(backgroundColor) >= CONTRAST_THRESHOLD) ? Color.BLACK : Color.WHITE;
    }

    public static List getInstalledPackageList(Context context, boolean showWebAppList) {
        return Helpers.getLaunchableApps(context, showWebAppList);
    }

    public static String getScreenDensityAbbr(Context context) {
        return Helpers.getDensityName(context);
    }

    public static boolean isLandscapeOrientation(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = Helpers.getActiveNetworkInfo(context);
        // True for a connected active network of any type; no active network gives false.
        return info != null && info.isConnected();
    }

    public static boolean isTablet(Context context) {
        return Helpers.isTablet(context);
    }

    public static boolean isWifiAvailable(Context context) {
        NetworkInfo info = Helpers.getActiveNetworkInfo(context);
        // Like isNetworkAvailable, but the connected network must also be Wi-Fi.
        return (info != null && info.isConnected()) && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static int pxToDp(int px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Truncates toward zero, so 5 px at density 2 gives 2 dp.
        return (int) (px / metrics.density);
    }

    public static void startMarket(Context context, String url) {
        Helpers.openUrl(context, url);
    }

    public static boolean validateHexColor(String hex) {
        // Accepts only "#" plus exactly six hex digits, so "#fff" and "#80FF8800" both fail.
        String pattern = "^#([A-Fa-f0-9]{6})$";
        // A null string throws here.
        return Pattern.compile(pattern).matcher(hex).matches();
    }
}
