package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.jalreno.android.livewallpapers.newyearseve.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A12: the public helpers of Utils and AdJalrenoSDK.isDebug. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void coloursSizesAndBitmaps() {
        assertEquals("#336699", Utils.colorToHex(0x80336699));
        assertEquals(4, Utils.dpToPx(3));
        assertEquals(3, Utils.pxToDp(5));
        assertEquals("HDPI", Utils.getScreenDensityAbbr(activity));
        assertEquals(Color.BLACK, Utils.getForegroundColorBasedOnBrightness(0xFF808080));
        assertEquals(Color.WHITE, Utils.getForegroundColorBasedOnBrightness(0xFF7F7F7F));
        assertEquals(Color.BLACK, Utils.getForegroundColorBasedOnBrightness(Color.YELLOW));
        assertEquals(Color.WHITE, Utils.getForegroundColorBasedOnBrightness(Color.BLUE));
        assertTrue(Utils.validateHexColor("#a1B2c3"));
        for (String bad : new String[]{"#FFF", "#FF112233", "a1b2c3", "#a1b2cg"})
            assertFalse(bad, Utils.validateHexColor(bad));

        // (Robolectric's bitmaps keep no pixels through a matrix or a filter: what was asked of them is checked)
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        float[] m = new float[9];
        // "vertical" mirrors left to right, "horizontal" top to bottom, as the code's matrix says
        for (boolean horizontal : new boolean[]{false, true}) {
            Bitmap flipped = Utils.flipImage(image, horizontal, !horizontal);
            assertSame(image, shadowOf(flipped).getCreatedFromBitmap());
            shadowOf(flipped).getCreatedFromMatrix().getValues(m);
            assertEquals(horizontal ? 1 : -1, m[Matrix.MSCALE_X], 0);
            assertEquals(horizontal ? -1 : 1, m[Matrix.MSCALE_Y], 0);
        }
        Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap tinted = Utils.changeBitmapColor(white, 0xFF00FF00, 0xFF0000FF);
        assertTrue(tinted != white && tinted.isMutable());
        assertTrue(shadowOf(tinted).getDescription().contains("LightingColorFilter"));
        assertTrue(white.isRecycled());
    }

    @Test
    public void deviceNetworkMarketAndPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertTrue(Utils.isNetworkAvailable(activity));
        assertFalse(Utils.isWifiAvailable(activity));
        BannerTest.online(activity, true);
        assertTrue(Utils.isWifiAvailable(activity));
        BannerTest.online(activity, false);
        assertFalse(Utils.isNetworkAvailable(activity) || Utils.isWifiAvailable(activity));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertFalse(Utils.isTablet(activity));
        assertFalse(Utils.isLandscapeOrientation(activity));
        RuntimeEnvironment.setQualifiers("xlarge-land");
        Activity large = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utils.isTablet(large) && Utils.isLandscapeOrientation(large));
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertTrue(Utils.isTablet(activity));

        // the store app opens from an activity; from another context in a new task; without it, the web page
        Utils.startMarket(activity, "market://details?id=com.example.x");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.x"), market.getData());
        assertEquals(0, market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.startMarket(app, "no scheme");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        String web = "https://play.google.com/store/apps/details?id=com.example.x";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        Utils.startMarket(app, "market://details?id=com.example.x");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(web, page.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(shadowOf(app).getNextStartedActivity());

        InstallTrackingTest.install(activity, "com.example.game");
        assertTrue(Utils.getInstalledPackageList(activity, true).contains("com.example.game"));
        assertFalse(Utils.getInstalledPackageList(activity, true).contains(activity.getPackageName()));
        assertEquals(activity.getString(R.string.app_name), Utils.getApplicationName(activity));
        assertFalse(AdJalrenoSDK.isDebug());
    }
}
