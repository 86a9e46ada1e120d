/*
 * Robolectric tests of SDK initialisation against the local AdServer. Calls made before initialize
 * (video request, notification, offerwall, banner, Helpers.runAsync) are held back and must run
 * once the init answer is applied. A rejected, critical or garbled answer must instead reach
 * onError, unregister the receivers and drop those calls. A non-critical error is handled as a
 * success. The recorder turns every callback into a string in events, so the tests can assert the
 * order and the exact count of onSuccess and onError calls.
 */
package com.jalreno.ads;

import static com.jalreno.ads.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.widget.ListView;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowStatFs;
import adserver.AdServer;

/** AdJalrenoSDK.initialize against the stand-in server, the init answer's error branches, the queue before init. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    AdServer server;
    Activity activity;
    /**
     * Every callback from every initialize call lands here; the final size checks catch a callback
     * delivered twice.
     */
    final List<String> events = new ArrayList<>();
    final IInitSDKEvents recorder = new IInitSDKEvents() {
        public void onSuccess() { events.add("success"); }
        public void onError(String message) { events.add("error:" + message); }
    };

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers block counts for the cache directory so StatFs queries on it return non-zero
        // values.
        ShadowStatFs.registerStats(activity.getCacheDir(), 100000, 100000, 100000);
    }

    @Test
    public void initializeAppliesTheAnswerAndRunsTheCallsMadeBefore() throws Exception {
        // Settings carried by the init answer; the asserts after initialize check that each is
        // applied (interstitials off, skipping off, debug on).
        server.settings.put("interstitialsEnabled", false);
        server.settings.put("skipVideo", false);
        server.settings.put("debug", true);
        server.id = 42;
        server.countryCode = "DE";
        // Makes the queued video request fail with this message, which proves the request was sent
        // only after init.
        server.videoError = "No video";
        AdJalrenoSDK.requestVideo(new IVideoStateEvents() {
            public void onReady() { }
            public void onFail(String message) { events.add("video:" + message); }
            public void onInterrupted() { }
        });
        AdJalrenoSDK.setNotification(60, 5, 10, 0L, true, 7);
        AdJalrenoSDK.embedHiddenOfferwall(activity);
        ListView list = new ListView(activity);
        AdJalrenoSDK.showOfferwall(list);
        AdJalrenoBanner banner = new AdJalrenoBanner(activity);
        activity.setContentView(banner);
        List<Thread> ran = new ArrayList<>();
        Helpers.runAsync(() -> ran.add(Thread.currentThread()));
        // Before init nothing is available and none of the queued calls has run.
        assertFalse(AdJalrenoSDK.areBannersAvailable());

        AdJalrenoSDK.initialize(activity, false, recorder);
        assertTrue(await(() -> events.contains("success"), 10000));
        AdServer.Request init = server.requests("init").get(0);
        assertEquals(AdServer.DEFAULT_TOKEN, init.token);
        assertEquals(activity.getPackageName(), init.params.get("package"));
        // Only the presence of these device parameters is checked, not their values.
        for (String key : new String[]{"lang", "debug", "brand", "android_sdk", "tablet", "wifi", "private_app"})
            assertTrue(key, init.params.containsKey(key));
        assertTrue(AdJalrenoSDK.areBannersAvailable() && AdJalrenoSDK.areOfferwallsAvailable()
                && AdJalrenoSDK.areVideosAvailable() && AdJalrenoSDK.areNotificationsAvailable());
        assertFalse(AdJalrenoSDK.areInterstitialsAvailable() || AdJalrenoSDK.canSkipVideo());
        assertTrue(AdJalrenoSDK.isDebug());
        assertEquals(42, AdSdkCore.instance.appId);
        assertEquals("DE", PrefsStore.getCountryCode(activity));
        // the calls made before run now
        assertTrue(await(() -> events.contains("video:No video"), 10000));
        // The offerwall adapter, the banner's view and the queued runnable all appear only once
        // init has been applied.
        assertTrue(await(() -> list.getAdapter() != null && banner.bannerView != null && ran.size() == 1, 5000));
        // on the main thread; once initialised, a queued call is posted there at once
        Helpers.runAsync(() -> ran.add(Thread.currentThread()));
        assertTrue(await(() -> ran.size() == 2, 5000));
        // Both runnables ran on the test thread, which is Robolectric's main thread: the one
        // queued before init and the one posted after it.
        assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), ran);
        assertTrue(AdSdkCore.instance.hasActivity(activity));
        assertEquals(7, PrefsStore.getNotificationId(activity));
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // a second initialize only switches the activity
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A second call with other arguments sends no new request and does not set restart; it
        // only replaces the activity, and the sleep gives any extra request or callback time to
        // show.
        AdJalrenoSDK.initialize(other, true, recorder);
        assertSame(other, AdJalrenoSDK.getActivity());
        assertFalse(AdSdkCore.instance.restart);
        Thread.sleep(300);
        assertEquals(1, server.requests("init").size());
        // The two events are "success" and "video:No video"; a third would mean a duplicate
        // callback.
        assertEquals(2, events.size());
    }

    @Test
    public void rejectedOrUnreadableAnswersReachOnErrorAndDropTheQueue() throws Exception {
        // Each case starts from a fresh SDK and server. 401 removes the token; critical and
        // warning make the next init answer carry an error with that message; garbled makes the
        // answer unreadable.
        for (String c : new String[]{"401", "critical", "garbled", "warning"}) {
            SdkTestSupport.resetSdk();
            server.reset();
            server.videoError = "No video";
            events.clear();
            if (c.equals("401")) server.tokens.remove(AdServer.DEFAULT_TOKEN);
            if (c.equals("critical")) server.failNextInit("App is blocked", true);
            if (c.equals("warning")) server.failNextInit("Old SDK", false);
            if (c.equals("garbled")) server.garbleNextInit();
            ListView list = new ListView(activity);
            AdJalrenoSDK.showOfferwall(list);
            // Persistent video mode is set before init: it must be undone on failure and kept on a
            // warning.
            AdJalrenoSDK.setPersistentVideoRequestMode(true);
            try {
                AdJalrenoSDK.initialize(activity, false, recorder);
                assertTrue(c, await(() -> !events.isEmpty(), 10000));
            } finally {
                // The token is put back even when the await fails, so the next case is not
                // rejected as well.
                server.tokens.add(AdServer.DEFAULT_TOKEN);
            }
            String event = events.get(0);
            if (c.equals("warning")) {
                // a non-critical error is only a warning
                assertEquals("success", event);
                assertTrue(await(() -> list.getAdapter() != null && AdJalrenoSDK.isPersistentVideoRequestMode()
                        && !server.requests("video/request/v").isEmpty(), 10000));
                continue;
            }
            // A garbled answer has no server message, so only the "error:" prefix is required.
            String expected = c.equals("401") ? "error:Unknown API token" : c.equals("critical") ? "error:App is blocked" : "error:";
            assertTrue(event, event.startsWith(expected));
            assertTrue(c, AdSdkCore.receiversUnregistered);
            assertFalse(c, AdSdkCore.initialized || Helpers.isSdkInitialized());
            // The sleep and the idle give any work that should have been dropped time to run on
            // the main looper before the checks below.
            Thread.sleep(200);
            await(() -> false, 200);
            assertTrue(c, AdSdkCore.instance.receivers.isEmpty());
            assertFalse(c, list.getAdapter() != null || AdJalrenoSDK.isPersistentVideoRequestMode());
            assertEquals(1, events.size());
        }
    }

    @Test
    public void withoutNetworkInitWaitsForTheNetworkAgainWhenTheScreenReopens() throws Exception {
        // Offline, initialize sends no request and waits for the network.
        BannerTest.online(activity, false);
        AdJalrenoSDK.initialize(activity, false, recorder);
        Thread.sleep(1500);
        assertTrue(server.requests("init").isEmpty());
        // the screen closes before the network is back: the waiting stops with it
        activity.finish();
        BannerTest.online(activity, true);
        Thread.sleep(1500);
        assertTrue(server.requests("init").isEmpty());
        // This call passes no callback, yet "success" still reaches the recorder from the first
        // call, and only one init request is sent.
        AdJalrenoSDK.initialize(Robolectric.buildActivity(Activity.class).setup().get(), false, null);
        assertTrue(await(() -> events.contains("success"), 10000));
        assertEquals(1, server.requests("init").size());
    }
}
