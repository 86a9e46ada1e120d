/*
 * Robolectric tests of AppRater through WallpaperSettings. Each openAfter call writes a launch
 * count and a first-launch time into the default preferences and builds the settings activity.
 * That activity counts this launch and may show the rating dialog, and the latest dialog is
 * returned. The tests pin the threshold (the fifth launch, with the first launch over two days
 * ago) and what each dialog button does to later launches.
 */
package com.jalreno.android.livewallpapers.libgdx.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalreno.android.livewallpapers.newyearseve.WallpaperSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * Two days in milliseconds, 172800000; the tests shift the first launch one minute to either
     * side of it.
     */
    static final long DAYS2 = 2 * 24 * 60 * 60 * 1000L;
    SharedPreferences prefs;
    WallpaperSettings settings;

    @Before
    public void adFree() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Ads are switched off before each test; the clear in the last test removes this setting,
        // so it is set again there.
        LibGDXMenu.AdPreferences.setShowAds(RuntimeEnvironment.getApplication(), false);
    }

    /** Opens the settings screen (which calls maybeShowRater) after count launches, the first at firstLaunch. */
    AlertDialog openAfter(long count, long firstLaunch) {
        prefs.edit().putLong(AppRater.KEY_LAUNCH_COUNT, count).putLong(AppRater.KEY_DATE_FIRSTLAUNCH, firstLaunch).commit();
        // Reset so a dialog from an earlier opening is not returned as the latest.
        ShadowAlertDialog.reset();
        settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void promptsOnTheFifthLaunchOnceTwoDaysHavePassed() {
        long before = System.currentTimeMillis();
        // With count 0 and no first date, this launch stores count 1 and the current time, and
        // shows nothing.
        assertNull(openAfter(0, 0));
        assertEquals(1, prefs.getLong(AppRater.KEY_LAUNCH_COUNT, 0));
        assertTrue(prefs.getLong(AppRater.KEY_DATE_FIRSTLAUNCH, 0) >= before);

        long old = System.currentTimeMillis() - DAYS2 - 60000;
        // A stored 3 becomes the fourth launch, which is too early. A stored 4 becomes the fifth,
        // which still needs the first launch to be more than two days old.
        assertNull("4th launch", openAfter(3, old));
        assertNull("5th launch within two days", openAfter(4, System.currentTimeMillis() - DAYS2 + 60000));
        AlertDialog dialog = openAfter(4, old);
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(com.jalreno.android.livewallpapers.newyearseve.R.string.rater_message),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void laterAsksAgainAfterFiveLaunchesRateOpensTheStoreAndNoThanksStopsIt() {
        long old = System.currentTimeMillis() - DAYS2 - 60000;
        AlertDialog dialog = openAfter(4, old);
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Later resets the stored count, so reopening with that count shows no dialog.
        assertNull("Later starts the count again", openAfter(prefs.getLong(AppRater.KEY_LAUNCH_COUNT, -1), old));

        click(openAfter(4, old), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
        // After Rate, even ten launches show nothing.
        assertNull("rated: never again", openAfter(10, old));

        // Clearing forgets the rated state and also the ads setting, so ads are switched off
        // again.
        prefs.edit().clear().commit();
        LibGDXMenu.AdPreferences.setShowAds(RuntimeEnvironment.getApplication(), false);
        click(openAfter(4, old), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull("declined: never again", openAfter(10, old));
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted before the dialog is checked as dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
