/*
 * Tests of the interstitial and video rules, run against a fresh SdkTestSupport server and a reset
 * SDK. Some go through AdJalrenoSDK's public calls; others build VideoInterstitial, its download
 * listener, response handler and downloader directly. Results are read from
 * FullScreenAdsTest.Events' log and from the activity that showVideo starts. Readiness is forced
 * by finishing pages, or by setting the video's downloaded and ready flags.
 */
package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;

/**
 * The rules of the interstitial and the video: when a full-screen ad may show, video readiness, the skip rule, video
 * failures.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdRulesTest {
    AdServer server;
    Activity app;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void adsShowOnlyAfterInitWhileOnlineAndWhileEnabled() {
        // Nothing can show before initialisation.
        assertFalse("before init", AdJalrenoSDK.showOfferwall());
        AdJalrenoSDK.enableInterstitials(true);
        SdkTestSupport.initialize(app);
        // The interstitial page must exist and be finished before a show can succeed.
        assertTrue(SdkTestSupport.await(() -> AdSdkCore.instance.interstitialManager.webView != null, 5000));
        FullScreenAdsTest.finishPage(AdSdkCore.instance.interstitialManager.webView);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the SDK counts as offline. The saved info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse("offline", AdJalrenoSDK.showOfferwall());
        assertFalse("offline", AdJalrenoSDK.showInterstitial());
        shadowOf(cm).setActiveNetworkInfo(online);
        AdJalrenoSDK.enableInterstitials(false);
        assertFalse("switched off by the app", AdJalrenoSDK.showInterstitial());
        AdJalrenoSDK.enableInterstitials(true);
        // The page is finished again after re-enabling, before a successful show is expected.
        FullScreenAdsTest.finishPage(AdSdkCore.instance.interstitialManager.webView);
        assertTrue(AdJalrenoSDK.showInterstitial());
    }

    @Test
    public void videoIsReadyOnlyWithBothFileAndPage() {
        FullScreenAdsTest.Events events = new FullScreenAdsTest.Events();
        VideoInterstitial video = new VideoInterstitial();
        video.listener = events;
        // A finished page alone does not make the video ready; the downloaded file is also needed.
        video.onLoadFinished();
        assertFalse(video.isReady());
        new VideoDownloadListener(video, events).onComplete("/data/video.mp4");
        assertTrue(video.isReady());
        // The listener hears ready only once, when the second of the two arrives.
        assertEquals("ready;", events.log.toString());
        video.cancel();
        assertFalse("a shown video is used up", video.isReady());
    }

    /** A video ready to show, without the download. */
    AdJalrenoActivity showVideo(VideoInterstitial video) {
        // Setting both flags skips the download, and a bare WebView stands in for the end page if
        // none was loaded. The started intent is then used to build the ad activity.
        video.downloaded = video.ready = true;
        if (video.webView == null)
            video.webView = new WebView(app);
        assertTrue(AdJalrenoSDK.showVideo());
        return Robolectric.buildActivity(AdJalrenoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void videoCanBeSkippedOnlyWhenAllowedOtherwiseAfterTheCountdown() {
        server.settings.put("skipVideo", false);
        SdkTestSupport.initialize(app);
        VideoInterstitial video = AdSdkCore.instance.videoManager;
        AdJalrenoActivity shown = showVideo(video);
        // In the ad root, child 0 is the player and child 3 is the close button.
        VideoView player = (VideoView) FullScreenAdsTest.adRoot(shown).getChildAt(0);
        View close = FullScreenAdsTest.adRoot(shown).getChildAt(3);
        assertEquals(View.GONE, close.getVisibility());
        shown.onBackPressed();
        assertFalse("Back does not skip", shown.isFinishing());
        shadowOf(player).setDuration(1000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        // A 1000 ms video followed by 2 s of looper time lets the countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the countdown ran out", View.VISIBLE, close.getVisibility());
        shown.finish();

        // Switching skipVideo on the instance makes the close button visible right away on the
        // next show.
        AdSdkCore.instance.skipVideo = true;
        shown = showVideo(video);
        close = FullScreenAdsTest.adRoot(shown).getChildAt(3);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse("skipping leads to the end page", shown.isFinishing());
        // Skipping attaches the end page's web view to the ad root instead of finishing the
        // activity.
        assertSame(FullScreenAdsTest.adRoot(shown), video.webView.getParent());
    }

    @Test
    public void videoFailuresReachTheListenerAndAFailedPackageIsFetchedAgain() throws Exception {
        // Registers free space for the cache directory, so StatFs queries made during the download
        // see the given block counts.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
        SdkTestSupport.initialize(app);
        VideoInterstitial video = AdSdkCore.instance.videoManager;
        FullScreenAdsTest.Events events = new FullScreenAdsTest.Events();
        server.videoError = "No fill";
        AdJalrenoSDK.requestVideo(events);
        // The server's error text reaches the listener as the failure message.
        assertTrue(SdkTestSupport.await(() -> events.log.toString().equals("fail No fill;"), 10000));
        server.videoError = "";
        server.videoEmptyUrl = true;
        AdJalrenoSDK.requestVideo(events);
        assertTrue(SdkTestSupport.await(() -> events.log.toString().endsWith("fail Video URL is empty;"), 10000));

        String adv = AdServer.advertised(app.getPackageName(), 0);
        // A well-formed response whose URL points to a missing file. The download failure is
        // logged with a message ending in that file name.
        new VideoResponseHandler(video, events, app).onResponse(AdServer.json("error", "", "package", adv,
                "url", server.baseUrl + "static/missing.mp4", "invertLogotypeColor", "0", "isRawInterstitial", "0"), 200);
        assertTrue("failed download", SdkTestSupport.await(() -> events.log.toString().endsWith("missing.mp4;"), 10000));
        VideoDownloader stopped = new VideoDownloader();
        // Stopped before it starts, the downloader reports interrupted, leaves no file behind and
        // does not make the video ready.
        stopped.stop();
        stopped.download(app, server.baseUrl + "static/video.mp4", "video.mp4", new VideoDownloadListener(video, events));
        assertTrue(events.log.toString().endsWith(";interrupted;"));
        assertFalse(new File(Helpers.getDataDir(app, null), "video.mp4").exists());
        assertFalse(video.isReady());

        server.videoEmptyUrl = false;
        AdJalrenoSDK.requestVideo(events);
        // After all these failures, a normal request still downloads the video.
        assertTrue("downloaded again", SdkTestSupport.await(() -> video.downloaded, 10000));
    }
}
