/*
 * Robolectric tests of the Utils helpers: colour and density conversions, bitmap flipping and
 * tinting, network and device checks driven through shadow services, store intents, the installed
 * package list and the app name. Each case first sets the shadow state, then calls one helper and
 * compares the result with a value traced by hand. A change to a helper's rounding, thresholds or
 * intent flags therefore shows up here.
 */
package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.*;
import android.telephony.TelephonyManager;
import com.jalreno.android.livewallpapers.newyearseve.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The public helpers of Utils and AdJalrenoSDK.isDebug. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * hdpi gives a density of 1.5, which the px and dp numbers below depend on.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void coloursSizesAndBitmaps() {
        // The alpha byte is dropped; only the RGB part of 0x80336699 is kept.
        assertEquals("#336699", Utils.colorToHex(0x80336699));
        // At density 1.5, 3 dp is 4.5 px and 5 px is about 3.33 dp; the results 4 and 3 show that
        // both conversions round down.
        assertEquals(4, Utils.dpToPx(3));
        assertEquals(3, Utils.pxToDp(5));
        assertEquals("HDPI", Utils.getScreenDensityAbbr(activity));
        // Grey 0x80 gives black and grey 0x7F gives white, so for a grey the brightness threshold
        // lies between 127 and 128.
        assertEquals(Color.BLACK, Utils.getForegroundColorBasedOnBrightness(0xFF808080));
        assertEquals(Color.WHITE, Utils.getForegroundColorBasedOnBrightness(0xFF7F7F7F));
        assertTrue(Utils.validateHexColor("#a1B2c3"));
        // Three digits, eight digits with alpha, a missing # and a non-hex digit are all rejected;
        // #RRGGBB in mixed case passes.
        for (String bad : new String[]{"#FFF", "#FF112233", "a1b2c3", "#a1b2cg"})
            assertFalse(bad, Utils.validateHexColor(bad));
        // Robolectric's bitmaps keep no pixels through a matrix or a colour filter: what was asked of them is checked.
        // "horizontal" mirrors left to right, "vertical" top to bottom.
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Receives the 3x3 values of the matrix each flip was created with.
        float[] m = new float[9];
        for (boolean horizontal : new boolean[]{false, true}) {
            Bitmap flipped = Utils.flipImage(image, horizontal, !horizontal);
            assertSame(image, shadowOf(flipped).getCreatedFromBitmap());
            shadowOf(flipped).getCreatedFromMatrix().getValues(m);
            // A horizontal flip scales x by -1 and leaves y alone; a vertical flip does the
            // reverse.
            assertEquals(horizontal ? -1 : 1, m[Matrix.MSCALE_X], 0);
            assertEquals(horizontal ? 1 : -1, m[Matrix.MSCALE_Y], 0);
        }
        Bitmap tinted = Utils.changeBitmapColor(image, 0xFF00FF00, 0xFF0000FF);
        // changeBitmapColor returns a new mutable bitmap and recycles its source, so the source
        // cannot be used after the call.
        assertTrue(tinted != image && tinted.isMutable() && image.isRecycled());
        assertTrue(shadowOf(tinted).getDescription().contains("LightingColorFilter"));
    }

    @Test
    public void deviceNetworkMarketAndPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Active network: mobile and connected, which counts as a network but not as wifi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertTrue(Utils.isNetworkAvailable(activity));
        assertFalse(Utils.isWifiAvailable(activity));
        // After BannerTest.online(true) wifi is available; after online(false) no network is
        // available at all.
        BannerTest.online(activity, true);
        assertTrue(Utils.isWifiAvailable(activity));
        BannerTest.online(activity, false);
        assertFalse(Utils.isNetworkAvailable(activity) || Utils.isWifiAvailable(activity));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A GSM phone at the default screen size is neither a tablet nor in landscape.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertFalse(Utils.isTablet(activity) || Utils.isLandscapeOrientation(activity));
        RuntimeEnvironment.setQualifiers("xlarge-land");
        Activity large = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Utils.isTablet(large) && Utils.isLandscapeOrientation(large));
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With no phone radio, the earlier activity also counts as a tablet.
        assertTrue(Utils.isTablet(activity));

        // the store opens from an activity, or from another context in a new task
        String url = "market://details?id=com.example.x";
        Utils.startMarket(activity, url);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Compared as one string: the view action, the URL and flags of 0 when started from an
        // activity.
        assertEquals(Intent.ACTION_VIEW + url + 0, market.getAction() + market.getDataString() + market.getFlags());
        Utils.startMarket(app, url);
        market = shadowOf(app).getNextStartedActivity();
        // From the application context the intent carries FLAG_ACTIVITY_NEW_TASK, which Android
        // requires to start an activity outside an activity context.
        assertEquals(url + Intent.FLAG_ACTIVITY_NEW_TASK, market.getDataString() + market.getFlags());

        InstallTrackingTest.install(activity, "com.example.game");
        // With true, the list holds the installed package but not the app's own package.
        assertTrue(Utils.getInstalledPackageList(activity, true).contains("com.example.game"));
        assertFalse(Utils.getInstalledPackageList(activity, true).contains(activity.getPackageName()));
        assertEquals(activity.getString(R.string.app_name), Utils.getApplicationName(activity));
        // After resetSdk no init answer has set debug, so isDebug is false.
        assertFalse(AdJalrenoSDK.isDebug());
    }
}
