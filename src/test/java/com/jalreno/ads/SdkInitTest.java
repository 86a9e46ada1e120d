package com.jalreno.ads;

import static com.jalreno.ads.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import adserver.AdServer;

/** A1: AdJalrenoSDK.initialize against the stand-in server, its error branches, the queue before init. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    AdServer server;
    Activity activity;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowStatFs.registerStats(activity.getCacheDir(), 100000, 100000, 100000);
    }

    IInitSDKEvents recorder() {
        return new IInitSDKEvents() {
            public void onSuccess() { events.add("success"); }
            public void onError(String message) { events.add("error:" + message); }
        };
    }

    @Test
    public void initializeAppliesTheAnswerAndRunsTheCallsMadeBefore() throws Exception {
        server.settings.put("interstitialsEnabled", false);
        server.settings.put("skipVideo", false);
        server.settings.put("debug", true);
        server.id = 42;
        server.countryCode = "DE";
        // calls made before initialize
        AdJalrenoSDK.requestVideo(null);
        AdJalrenoSDK.setNotification(60, 5, 10, 0L, true, 7);
        AdJalrenoSDK.embedHiddenOfferwall(activity);
        ListView list = new ListView(activity);
        AdJalrenoSDK.showOfferwall(list);
        AdJalrenoBanner banner = new AdJalrenoBanner(activity);
        activity.setContentView(banner);
        assertNull(banner.bannerView);
        assertFalse(AdJalrenoSDK.areBannersAvailable());

        AdJalrenoSDK.initialize(activity, false, recorder());
        assertTrue(await(() -> events.contains("success"), 10000));
        AdServer.Request init = server.requests("init").get(0);
        assertEquals("nye-wallpaper-token", init.token);
        assertEquals(activity.getPackageName(), init.params.get("package"));
        for (String key : new String[]{"lang", "debug", "brand", "model", "android_sdk", "adnolesh_sdk",
                "landscape_orientation", "tablet", "wifi", "private_app"})
            assertTrue(key, init.params.containsKey(key));
        assertTrue(AdJalrenoSDK.areBannersAvailable() && AdJalrenoSDK.areOfferwallsAvailable()
                && AdJalrenoSDK.areVideosAvailable() && AdJalrenoSDK.areNotificationsAvailable());
        assertFalse(AdJalrenoSDK.areInterstitialsAvailable());
        assertFalse(AdJalrenoSDK.canSkipVideo());
        assertTrue(AdJalrenoSDK.isDebug());
        assertEquals(42, AdSdkCore.instance.notificationInterval);
        assertEquals("DE", PrefsStore.getCountryCode(activity));

        // the queued calls run now
        assertNotNull(server.await("video/request/v", 10000));
        assertTrue(await(() -> list.getAdapter() != null && banner.bannerView != null, 5000));
        assertTrue(AdSdkCore.instance.hasActivity(activity));
        assertEquals(7, PrefsStore.getNotificationId(activity));
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // a second initialize only switches the activity
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AdJalrenoSDK.initialize(other, true, recorder());
        assertSame(other, AdJalrenoSDK.getActivity());
        assertFalse(AdSdkCore.instance.restart);
        Thread.sleep(300);
        assertEquals(1, server.requests("init").size());
        assertEquals(1, events.size());
    }

    @Test
    public void rejectedOrUnreadableAnswersReachOnErrorAndDropTheQueue() throws Exception {
        String[] cases = {"401", "critical", "garbled", "warning"};
        for (String c : cases) {
            SdkTestSupport.resetSdk();
            server.reset();
            events.clear();
            if (c.equals("401")) server.tokens.remove(AdServer.DEFAULT_TOKEN);
            if (c.equals("critical")) server.failNextInit("App is blocked", true);
            if (c.equals("warning")) server.failNextInit("Old SDK", false);
            if (c.equals("garbled")) server.garbleNextInit();
            ListView list = new ListView(activity);
            AdJalrenoSDK.showOfferwall(list);
            try {
                AdJalrenoSDK.initialize(activity, false, recorder());
                assertTrue(c, await(() -> !events.isEmpty(), 10000));
            } finally {
                server.tokens.add(AdServer.DEFAULT_TOKEN);
            }
            String event = events.get(0);
            if (c.equals("warning")) {
                assertEquals("success", event);
                assertTrue(await(() -> list.getAdapter() != null, 5000));
                continue;
            }
            switch (c) {
                case "401": assertEquals("error:Unknown API token", event); break;
                case "critical": assertEquals("error:App is blocked", event); break;
                default: assertTrue(event, event.startsWith("error:"));
            }
            assertTrue(c, AdSdkCore.receiversUnregistered);
            assertFalse(c, AdSdkCore.initialized || Helpers.isSdkInitialized());
            Thread.sleep(200);
            await(() -> false, 200);
            assertTrue(c, AdSdkCore.instance.receivers.isEmpty());
            assertNull(c, list.getAdapter());
            assertEquals(1, events.size());
        }
    }

    @Test
    public void withoutNetworkInitWaitsForTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AdJalrenoSDK.initialize(activity, false, recorder());
        Thread.sleep(1500);
        assertTrue(server.requests("init").isEmpty());
        assertFalse(AdSdkCore.initialized);
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(await(() -> events.contains("success"), 10000));
        assertEquals(1, server.requests("init").size());
    }

    @Test
    public void queuedCallsWaitForTheCoreAndRunOnTheMainThreadOnceInitialised() throws Exception {
        AdJalrenoSDK.setPersistentVideoRequestMode(true);
        List<Thread> ran = new ArrayList<>();
        Helpers.runAsync(() -> { ran.add(Thread.currentThread()); return null; });
        Thread.sleep(200);
        assertTrue(ran.isEmpty());
        SdkTestSupport.initialize(activity);
        assertTrue(await(() -> ran.size() == 1 && AdJalrenoSDK.isPersistentVideoRequestMode(), 5000));
        // after initialisation a queued call is posted to the main thread at once
        Helpers.runAsync(() -> { ran.add(Thread.currentThread()); return null; });
        assertTrue(await(() -> ran.size() == 2, 5000));
        assertSame(Thread.currentThread(), ran.get(0));
        assertSame(Thread.currentThread(), ran.get(1));
        assertNotNull(server.await("video/request/v", 10000));
        // dropped once the receivers are unregistered
        AdSdkCore.instance.unregisterReceivers();
        Helpers.runAsync(() -> { ran.add(Thread.currentThread()); return null; });
        await(() -> false, 300);
        assertEquals(2, ran.size());
    }
}
