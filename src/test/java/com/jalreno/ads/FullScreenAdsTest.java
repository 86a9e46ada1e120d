/*
 * Exercises the three full-screen ad kinds against the local AdServer from SdkTestSupport under
 * Robolectric. Each test resets the SDK, initializes it with a plain host activity, calls a show
 * method, and then builds AdJalrenoActivity by hand from the intent the SDK started, because
 * Robolectric only records started activities. The intent's "type" extra picks the kind: 2 for the
 * interstitial, 1 for the video and 3 for the offerwall. A preloaded page must be completed with
 * finishPage, and for the interstitial the script callback must get a quoted store link, before a
 * show can succeed. The SDK state is static (AdSdkCore.instance, AdSdkCore.adShowing), so every
 * test starts from resetSdk.
 */
package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;

/** The interstitial, the video and the full-screen offerwall in AdJalrenoActivity. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    /**
     * Stub server whose clicks, settings and request log the assertions read.
     */
    AdServer server;
    Activity app;

    /**
     * Each test gets a reset SDK and a fresh host activity, whose started intents nextAd reads.
     */
    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page of a preloaded ad finishes loading. */
    static void finishPage(WebView page) {
        // Calls the client's onPageFinished with the last loaded URL, as a real WebView would when
        // the load ends; until then showInterstitial and showVideo return false.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    Intent nextAd() {
        // Takes the next intent the host started off Robolectric's queue, so each show must be
        // read by its own call.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void interstitialPreloadsShowsOnceAndClosesOnItsStoreLink() {
        AdJalrenoSDK.enableInterstitials(true);
        SdkTestSupport.initialize(app);
        InterstitialWebView ad = AdSdkCore.instance.interstitialManager;
        // The manager creates its WebView asynchronously, so the test polls for up to five
        // seconds.
        assertTrue(SdkTestSupport.await(() -> ad.webView != null, 5000));
        assertTrue(shadowOf(ad.webView).getLastLoadedUrl().startsWith(server.baseUrl + "interstitial/request?package=" + app.getPackageName()));
        assertFalse("not ready before the page finished", AdJalrenoSDK.showInterstitial());
        finishPage(ad.webView);
        String store = "market://details?id=" + AdServer.advertised(app.getPackageName(), 0);
        // The script result arrives as a JSON string, so the link is wrapped in quotes; this link
        // is what the ad later treats as its own store link.
        shadowOf(ad.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + store + "\"");

        AtomicInteger closed = new AtomicInteger();
        // The listener counts close callbacks, so the test can check that a close reports exactly
        // once.
        assertTrue(AdJalrenoSDK.showInterstitial(closed::incrementAndGet));
        Intent intent = nextAd();
        assertEquals(2, intent.getIntExtra("type", 0));
        assertFalse("one ad at a time", AdJalrenoSDK.showInterstitial());
        // The SDK only starts the intent; building the activity from it attaches the preloaded
        // WebView to the new window.
        AdJalrenoActivity shown = Robolectric.buildActivity(AdJalrenoActivity.class, intent).setup().get();
        WebView page = ad.webView;
        assertSame("full screen in the ad's window", shown.getWindow().getDecorView(), page.getRootView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shown.getRequestedOrientation());
        ((ViewGroup) page.getParent()).getChildAt(1).performClick();
        assertTrue(shown.isFinishing());
        assertEquals(1, closed.get());
        // Closing drops the shown WebView and preloads a new one, so finishPage and the store link
        // must be fed again before the next show.
        assertNotSame("the next page is preloaded", page, ad.webView);
        finishPage(ad.webView);
        shadowOf(ad.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + store + "\"");

        assertTrue("the next ad may show", AdJalrenoSDK.showInterstitial());
        shown = Robolectric.buildActivity(AdJalrenoActivity.class, nextAd()).setup().get();
        page = ad.webView;
        // A link other than the ad's own opens outside through the application context and leaves
        // the ad on screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/terms");
        assertEquals("https://example.com/terms", shadowOf(shown.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(shown.isFinishing());
        // The ad's own link both opens the store and finishes the activity; closed stays at 1
        // because this second show was made without a listener.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, store);
        assertTrue("the ad's own link closes it", shown.isFinishing());
        assertEquals(1, closed.get());
        assertTrue(shadowOf(shown.getApplication()).getNextStartedActivity().getDataString().startsWith(store));
        // The click report reaches the server asynchronously; "I" marks an interstitial.
        assertTrue(SdkTestSupport.await(() -> !server.clicks.isEmpty(), 5000));
        assertEquals("I", server.clicks.get(0).get("adType"));
    }

    /** Records the video events in order. */
    static class Events implements IVideoStateEvents {
        final StringBuffer log = new StringBuffer();
        public void onReady() { log.append("ready;"); }
        public void onFail(String message) { log.append("fail ").append(message).append(';'); }
        public void onInterrupted() { log.append("interrupted;"); }
    }

    /**
     * The SDK's layout is the first child of the content frame; below, its child 0 is the player,
     * 2 the countdown ring and 3 the close view.
     */
    static ViewGroup adRoot(Activity shown) {
        return (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void videoIsFetchedPlayedWithCountdownAndPersistentModeFetchesTheNext() {
        // Registers StatFs figures for the cache directory so a space query on it has a result
        // during the download.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
        SdkTestSupport.initialize(app);
        VideoInterstitial video = AdSdkCore.instance.videoManager;
        Events events = new Events();
        AdJalrenoSDK.requestVideo(events);
        // Both the file download and the end-page WebView must exist before the video is usable.
        assertTrue(SdkTestSupport.await(() -> video.downloaded && video.webView != null, 10000));
        File file = new File(Helpers.getDataDir(app, null), "video.mp4");
        assertEquals(file.getPath(), video.getVideoPath());
        assertTrue(file.length() > 0);
        String adv = AdServer.advertised(app.getPackageName(), 0);
        assertTrue(shadowOf(video.webView).getLastLoadedUrl().startsWith(server.baseUrl + "video/request/i?packageAdv="
                + adv + "&packagePub=" + app.getPackageName()));
        assertFalse("the end page is still loading", AdJalrenoSDK.showVideo());
        // No callback fires before the end page finishes; onReady comes only from finishPage.
        assertEquals("", events.log.toString());
        finishPage(video.webView);
        assertEquals("ready;", events.log.toString());
        // Persistent mode is set before the show, so the SDK requests the next video after this
        // one closes, as checked at the end.
        AdJalrenoSDK.setPersistentVideoRequestMode(true);

        AtomicInteger closed = new AtomicInteger();
        assertTrue(AdJalrenoSDK.showVideo(closed::incrementAndGet));
        Intent intent = nextAd();
        assertEquals(1, intent.getIntExtra("type", 0));
        AdJalrenoActivity shown = Robolectric.buildActivity(AdJalrenoActivity.class, intent).setup().get();
        VideoView player = (VideoView) adRoot(shown).getChildAt(0);
        CircleProgressView countdown = (CircleProgressView) adRoot(shown).getChildAt(2);
        View close = adRoot(shown).getChildAt(3);
        assertEquals(file.getPath(), shadowOf(player).getVideoPath());
        // A 3000 ms duration gives an initialValue of 3, so the ring counts whole seconds.
        shadowOf(player).setDuration(3000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals(3, countdown.initialValue);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Four seconds of main-looper time run the 3-second countdown out, and that reveals the
        // close view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("the countdown has run out", View.VISIBLE, close.getVisibility());
        // On completion the end-page WebView is placed in the same root and the ring is hidden.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertSame("the end page follows", adRoot(shown), video.webView.getParent());
        assertEquals("without the ring", View.GONE, countdown.getVisibility());
        // Completion alone does not report a close; only the click on the close view does.
        assertEquals(0, closed.get());
        close.performClick();
        assertTrue(shown.isFinishing());
        assertEquals(1, closed.get());

        // Persistent mode produced a second video request, but the file was fetched only once.
        assertTrue("the next video", SdkTestSupport.await(video::isReady, 10000));
        assertEquals(2, server.requests("video/request/v").size());
        assertEquals("the same package is not downloaded again", 1, server.requests("static/video.mp4").size());
    }

    @Test
    public void offerwallShowsTheServersOffersAndTracksATap() {
        SdkTestSupport.initialize(app);
        AtomicInteger closed = new AtomicInteger();
        // The title is shown upper-cased in the header.
        assertTrue(AdJalrenoSDK.showOfferwall("more apps", closed::incrementAndGet));
        Intent intent = nextAd();
        assertEquals(3, intent.getIntExtra("type", 0));
        ActivityController<AdJalrenoActivity> controller = Robolectric.buildActivity(AdJalrenoActivity.class, intent);
        // The ad window is given focus before the offers are awaited.
        AdJalrenoActivity shown = controller.setup().windowFocusChanged(true).get();
        ViewGroup wall = (ViewGroup) adRoot(shown).getChildAt(0);
        ViewGroup header = (ViewGroup) wall.getChildAt(0);
        assertEquals("MORE APPS", ((TextView) header.getChildAt(0)).getText().toString());
        ListView list = (ListView) wall.getChildAt(1);
        assertTrue(SdkTestSupport.await(() -> list.getAdapter().getCount() == OfferwallView.OFFER_COUNT, 10000));
        // Builds row 1 straight from the adapter; ids 3 and 4 hold the title and the description.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sample App 2", ((TextView) row.findViewById(3)).getText().toString());
        assertEquals("Sample app number 2 for testing", ((TextView) row.findViewById(4)).getText().toString());
        // A tap on position 1 maps to advertised index 1, the package the store link and the click
        // report carry.
        list.performItemClick(row, 1, 1);
        // Idling lets the posted store launch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String adv = AdServer.advertised(app.getPackageName(), 1);
        assertTrue(shadowOf(shown).getNextStartedActivity().getDataString().startsWith("market://details?id=" + adv));
        assertTrue(SdkTestSupport.await(() -> !server.clicks.isEmpty(), 5000));
        assertEquals(adv, server.clicks.get(0).get("package"));
        assertEquals("O", server.clicks.get(0).get("adType"));
        // back from the store, another tap is tracked too
        controller.pause().resume();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SdkTestSupport.await(() -> server.clicks.size() == 2, 5000));
        assertEquals(AdServer.advertised(app.getPackageName(), 2), server.clicks.get(1).get("package"));
        // The header's second child is the close control: it finishes the activity and calls the
        // listener once.
        header.getChildAt(1).performClick();
        assertTrue(shown.isFinishing());
        assertEquals(1, closed.get());
    }

    @Test
    public void randomAdFallsBackToWhatCanShow() {
        // With offerwalls turned off by the server settings and interstitials not yet enabled, the
        // random pick has nothing to show.
        server.settings.put("offerwallsEnabled", false);
        SdkTestSupport.initialize(app);
        assertFalse("nothing can show", AdJalrenoSDK.showRandomInterstitialAd("", null));
        AdJalrenoSDK.enableInterstitials(true);
        InterstitialWebView ad = AdSdkCore.instance.interstitialManager;
        // No wait is needed here: the test uses the WebView right after enableInterstitials.
        finishPage(ad.webView);
        // Six draws must each fall back to the interstitial (type 2), the only kind able to show.
        for (int i = 0; i < 6; i++) {
            assertTrue(AdJalrenoSDK.showRandomInterstitialAd("", null));
            assertEquals(2, nextAd().getIntExtra("type", 0));
            // No AdJalrenoActivity is built to close the ad, so the one-ad-at-a-time flag is
            // cleared by hand; otherwise the next show would return false.
            AdSdkCore.adShowing = false;
        }
    }
}
