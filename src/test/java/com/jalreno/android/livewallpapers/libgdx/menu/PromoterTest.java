/*
 * Checks the purchase promoter that the libGDX menu runs when it is created. Each launch raises a
 * stored count, and the time of the first launch is kept. The dialog appears from the 11th launch
 * on, once three days have passed since that first launch, and then the count starts over. Only a
 * confirmed purchase turns the ads off. Once the app is ad-free, no promoter is shown, the count
 * stops, and the settings screen shows no banner, enables double tap and never initialises the ad
 * SDK.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalreno.ads.SdkTestSupport;
import com.jalreno.android.livewallpapers.GdxTestSupport;
import com.jalreno.android.livewallpapers.newyearseve.NewYearsEveWallpaper;
import com.jalreno.android.livewallpapers.newyearseve.R;
import com.jalreno.android.livewallpapers.newyearseve.WallpaperSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import adserver.AdServer;
import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class PromoterTest {
    static final String COUNT = NewYearsEveWallpaper.keyPrefix + "purchase_launch_count";
    static final String FIRST = NewYearsEveWallpaper.keyPrefix + "purchase_date_firstlaunch";
    /**
     * Three days in milliseconds: 259,200,000.
     */
    static final long DAYS3 = 3 * 24 * 60 * 60 * 1000L;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaid() {
        // The paid flag is static state, so it is set back after every test to keep a purchase
        // from carrying into the next one.
        BillingService.setPaid(false);
    }

    /** Launches the menu as the app does (GL cannot start here: libGDX's initialize only keeps the listener). */
    static LibGDXMenu launch() {
        // create() runs the activity's onCreate, which is where the promoter check happens, so
        // building the activity counts as one launch.
        return Robolectric.buildActivity(GdxTestSupport.Menu.class).create().get();
    }

    /**
     * The stored count is the number of launches so far, so storing 10 makes this launch the 11th.
     * commit() writes synchronously so onCreate reads the new values. The shadow reset makes the
     * result null when this launch shows no dialog.
     */
    AlertDialog launchAt(long count, long firstLaunch) {
        prefs.edit().putLong(COUNT, count).putLong(FIRST, firstLaunch).commit();
        ShadowAlertDialog.reset();
        launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eleventhLaunchAfterThreeDaysOffersThePurchaseWhichAloneTurnsTheAdsOff() {
        // One minute past the three days, so the wait is surely over however long the test takes.
        long old = System.currentTimeMillis() - DAYS3 - 60000;
        AlertDialog dialog = launchAt(10, old);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.purchase_promoter_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling closes the dialog and leaves the ads on.
        assertTrue(LibGDXMenu.AdPreferences.getShowAds(RuntimeEnvironment.getApplication()));

        // Showing the dialog set the count back to 0, so it is stored as 10 again before each
        // further launch.
        dialog = launchAt(10, old);
        // With billing unpaid, OK closes the dialog but the ads stay on.
        dialog.findViewById(R.id.purchase_promoter_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue("the billing stand-in answers unpaid", LibGDXMenu.AdPreferences.getShowAds(RuntimeEnvironment.getApplication()));

        BillingService.setPaid(true);
        // Once billing reports paid, OK turns the ads off.
        launchAt(10, old).findViewById(R.id.purchase_promoter_ok).performClick();
        assertFalse(LibGDXMenu.AdPreferences.getShowAds(RuntimeEnvironment.getApplication()));

        // Ad-free, the launch shows nothing and leaves the count at 10 instead of raising it to
        // 11.
        assertNull("ad-free: no promoter", launchAt(10, old));
        assertEquals(10, prefs.getLong(COUNT, 0));
        // The ad server is taken before the SDK is reset and the settings screen opened; that
        // screen must send it no init request.
        AdServer server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        assertNull(settings.findViewById(R.id.adview));
        assertTrue(settings.findPreference(NewYearsEveWallpaper.keyPrefix + "doubleTap").isEnabled());
        assertTrue(server.requests("init").isEmpty());
    }

    @Test
    public void promoterCountsLaunchesAndWaitsThreeDaysFromTheFirst() {
        long before = System.currentTimeMillis();
        LibGDXMenu menu = launch();
        // A first launch stores count 1 and a first-launch time inside the test's clock window,
        // and shows no dialog.
        assertEquals(1, prefs.getLong(COUNT, 0));
        long first = prefs.getLong(FIRST, 0);
        assertTrue(first >= before && first <= System.currentTimeMillis());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        long old = System.currentTimeMillis() - DAYS3 - 60000;
        prefs.edit().putLong(COUNT, 9).putLong(FIRST, old).commit();
        // checkPromoter returns true when it shows no dialog. A stored 9 makes this the 10th
        // launch, which is too early even with an old first launch.
        assertTrue("10th launch", PromoterHelper.checkPromoter(menu));
        // The first launch moves to one minute short of three days, so the 11th launch still
        // waits.
        prefs.edit().putLong(FIRST, System.currentTimeMillis() - DAYS3 + 60000).commit();
        assertTrue("11th launch, short of three days", PromoterHelper.checkPromoter(menu));
        assertEquals(11, prefs.getLong(COUNT, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        prefs.edit().putLong(FIRST, old).commit();
        // A count of 11 makes this the 12th launch, and three days have passed, so the dialog
        // shows and the call returns false.
        assertFalse(PromoterHelper.checkPromoter(menu));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("the count starts again", 0, prefs.getLong(COUNT, -1));
        assertEquals("the first launch stays", old, prefs.getLong(FIRST, 0));
    }
}
