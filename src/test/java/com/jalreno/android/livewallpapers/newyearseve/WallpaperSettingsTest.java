/*
 * Opens the wallpaper settings activity with ads on or off and checks what it lists and stores,
 * how it hands changes back to the wallpaper, and its ad flow. With ads, the screen initialises
 * the ad SDK against the test ad server, shows a banner and locks double tap off. On finish it
 * starts an interstitial, a video or an offerwall, chosen from MathUtils draws, and closes only
 * when that ad closes. Ad-free, it cancels the ad notification and lets double tap be switched.
 * Share and rate build store intents.
 */
package com.jalreno.android.livewallpapers.newyearseve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.jalreno.ads.AdJalrenoActivity;
import com.jalreno.ads.AdJalrenoBanner;
import com.jalreno.ads.AdJalrenoSDK;
import com.jalreno.ads.AdPages;
import com.jalreno.ads.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
    static final String P = NewYearsEveWallpaper.keyPrefix;
    AdServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        // finishing is static; it is cleared so that an earlier test's close does not show up
        // here.
        WallpaperSettings.finishing = false;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void restoreRandom() {
        // draws() replaces the shared static generator, so a fresh one is put back after each
        // test.
        MathUtils.random = new RandomXS128();
    }

    /** MathUtils' draws: randomBoolean(chance) is nextFloat() < chance, randomBoolean() is nextBoolean(). */
    static void draws(float f, boolean coin) {
        // Every draw returns the same value, so the test fixes which ad is chosen on finish.
        MathUtils.random = new Random() {
            @Override public float nextFloat() { return f; }
            @Override public boolean nextBoolean() { return coin; }
        };
    }

    WallpaperSettings open(boolean ads) {
        // The ad state is written before setup() so that onCreate reads it.
        prefs.edit().putBoolean(P + "showAds", ads).commit();
        return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
    }

    /** Like SdkTestSupport.await, but the main looper's clock moves on too (the banner fades in before it loads). */
    static boolean awaitTimed(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 300 rounds. Each round moves the main looper's clock by 100 ms and
        // sleeps 20 ms of real time for background threads, so at most about 30 s of looper time
        // passes. The condition is checked once more at the end.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first and returns the first match in child order, or null if there is
        // none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static void click(WallpaperSettings s, String key) {
        // performClick with the screen as parent acts like a user tapping the row.
        s.findPreference(key).performClick(s.getPreferenceScreen());
    }

    @Test
    public void listsTheWallpaperSettingsStoredAsTheWallpaperReadsThemAndAChangeReachesItOnClose() {
        List<String> keys = new ArrayList<>();
        for (String k : new String[]{"scrolling", "doubleTap", "blinkingBeads", "shimmer", "countOfSnow",
                "windStrength", "showFPS", "fps"})
            keys.add(P + k);
        keys.addAll(Arrays.asList("com_jalreno_android_social_shareButton", "com_jalreno_android_social_rateButton"));
        for (boolean ads : new boolean[]{true, false}) {
            // Cleared so that the defaults are written afresh for each ad state.
            prefs.edit().clear().commit();
            WallpaperSettings s = open(ads);
            PreferenceScreen screen = s.getPreferenceScreen();
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < screen.getPreferenceCount(); i++)
                listed.add(screen.getPreference(i).getKey());
            // The same rows appear in the same order with ads on and off.
            assertEquals(keys, listed);
            // the defaults are stored with the wallpaper's types and default values (getInt would throw on a String)
            assertTrue(prefs.getBoolean(P + "scrolling", false));
            assertFalse(prefs.getBoolean(P + "doubleTap", true));
            assertTrue(prefs.getBoolean(P + "blinkingBeads", false));
            assertFalse(prefs.getBoolean(P + "shimmer", true));
            assertEquals(900, prefs.getInt(P + "countOfSnow", 0));
            assertEquals(1, prefs.getInt(P + "windStrength", 0));
            assertFalse(prefs.getBoolean(P + "showFPS", true));
            assertEquals("30", prefs.getString(P + "fps", null));
        }
        WallpaperSettings s = open(false);
        IntSeekBarPreference snow = (IntSeekBarPreference) s.findPreference(P + "countOfSnow");
        click(s, snow.getKey());
        AlertDialog dialog = (AlertDialog) snow.getDialog();
        // The seek bar inside the dialog is found by its type and set to 1500; OK then stores it
        // as an int.
        find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(1500);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, prefs.getInt(P + "countOfSnow", 0));
        s.finish();
        assertTrue(s.isFinishing());
        assertTrue("the wallpaper reloads its settings on the next frame", WallpaperSettings.finishing);
    }

    @Test
    public void withAdsShowsTheBannerInitialisesTheSdkLocksDoubleTapAndClosesAfterTheInterstitial() throws Exception {
        prefs.edit().putBoolean(P + "doubleTap", true).commit();
        // The screen's later finish reads these fixed draws; with the interstitial loaded, they
        // lead to the interstitial, type 2.
        draws(0.5f, false);
        WallpaperSettings s = open(true);
        assertNotNull(server.await("init", 10000));
        assertTrue(SdkTestSupport.await(AdJalrenoSDK::areInterstitialsAvailable, 10000));
        AdJalrenoBanner banner = (AdJalrenoBanner) ((ViewGroup) s.findViewById(R.id.adview)).getChildAt(0);
        // The window is given focus before the test waits for the banner's page.
        s.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        assertTrue(awaitTimed(() -> {
            WebView page = find(banner, WebView.class);
            return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl())
                    .startsWith(server.baseUrl + "banner/request?package=" + s.getPackageName());
        }));
        // With ads, double tap is forced off: unchecked, disabled, given the ads summary, and
        // stored as false even though true was written.
        CheckBoxPreference doubleTap = (CheckBoxPreference) s.findPreference(P + "doubleTap");
        assertFalse(doubleTap.isChecked());
        assertFalse(doubleTap.isEnabled());
        assertEquals(s.getString(R.string.doubleTap_summary_ads), doubleTap.getSummary());
        assertFalse(prefs.getBoolean(P + "doubleTap", true));

        // The interstitial's page finishes loading, so finish() can show it.
        assertTrue(AdPages.finishLoad(false));
        s.finish();
        Intent ad = shadowOf(s).getNextStartedActivity();
        assertEquals(AdJalrenoActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(2, ad.getIntExtra("type", 0));
        assertFalse("the screen waits for the interstitial", s.isFinishing());
        // The screen closes only once the ad activity started from it finishes.
        Robolectric.buildActivity(AdJalrenoActivity.class, ad).setup().get().finish();
        assertTrue(s.isFinishing());
        assertTrue(WallpaperSettings.finishing);
    }

    /** Opens the screen with ads and these draws, lets the video get ready or not, closes it: the ad started. */
    Intent closeWith(float draw, boolean coin, boolean videoReady) {
        SdkTestSupport.resetSdk();
        // Before the screen opens, the cache directory is made to report 100000 blocks, all of
        // them free and available.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
        draws(draw, coin);
        WallpaperSettings s = open(true);
        // videoReady decides whether the video page finishes loading before the close.
        assertTrue(SdkTestSupport.await(AdJalrenoSDK::areVideosAvailable, 10000));
        if (videoReady)
            assertTrue(AdPages.finishLoad(true));
        s.finish();
        assertTrue(s.isFinishing());
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void finishFallsBackToVideoOrOfferwallAsItsDrawsSay() {
        assertNull("a draw above 0.595 closes with no ad", closeWith(0.6f, true, true));
        // With a draw of 0.1, coin true and a video loaded, the video (type 1) is started.
        assertEquals(1, closeWith(0.1f, true, true).getIntExtra("type", 0));
        assertEquals("no video ready: the offerwall", 3, closeWith(0.1f, true, false).getIntExtra("type", 0));
        assertEquals("coin false: the offerwall, not the video", 3, closeWith(0.1f, false, true).getIntExtra("type", 0));
    }

    @Test
    public void adFreeCancelsTheAdNotificationAndLetsDoubleTapBeSwitched() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // An ad notification with id 0 is posted first so that its cancelling can be seen.
        manager.notify(0, new Notification.Builder(app, "ads").setSmallIcon(R.drawable.icon).build());
        WallpaperSettings s = open(false);
        assertEquals(0, shadowOf(manager).size());
        assertNull(s.findViewById(R.id.adview));
        CheckBoxPreference doubleTap = (CheckBoxPreference) s.findPreference(P + "doubleTap");
        assertTrue(doubleTap.isEnabled());
        assertEquals(s.getString(R.string.doubleTap_summary), doubleTap.getSummary());
        // Ad-free, double tap is enabled, and a click switches it on and stores it.
        click(s, doubleTap.getKey());
        assertTrue(prefs.getBoolean(P + "doubleTap", false));
        assertTrue(server.requests("init").isEmpty());
    }

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheStoreOrItsWebPage() {
        WallpaperSettings s = open(false);
        // The store path that both the web link and the market link end with.
        String page = "details?id=" + s.getPackageName();
        click(s, "com_jalreno_android_social_shareButton");
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/" + page));

        // Robolectric now starts only intents that resolve, so rate's choice depends on which
        // links are registered.
        shadowOf(app).checkActivities(true);
        // At first only the web page resolves, so rate opens it; once the market link resolves as
        // well, rate opens that one instead.
        for (String url : new String[]{"https://play.google.com/store/apps/" + page, "market://" + page}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "store";
            info.activityInfo.name = "store.Page";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
            click(s, "com_jalreno_android_social_rateButton");
            Intent opened = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url, opened.getDataString());
        }
    }
}
