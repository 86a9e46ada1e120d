package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

/** A2: AdJalrenoBanner from XML and code, its 30-tick refresh, the page alerts and the static card. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    AdServer server;
    ActivityController<Activity> controller;
    Activity activity;
    LinearLayout root;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        controller.windowFocusChanged(true);
    }

    /** A compiled XML element `tag`, with ad:persistent (namespace http://adnolesh.com) unless persistent is null. */
    static XmlResourceParser xml(String tag, Boolean persistent) throws Exception {
        String[] strings = {"persistent", "http://adnolesh.com", "ad", tag, String.valueOf(persistent)};
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int n = strings.length, attrs = persistent == null ? 0 : 1;
        int[] offsets = new int[n];
        for (int i = 0; i < n; i++) {
            offsets[i] = data.size();
            byte[] b = strings[i].getBytes(StandardCharsets.UTF_8);
            data.write(b.length); data.write(b.length); data.write(b); data.write(0);
        }
        while (data.size() % 4 != 0) data.write(0);
        int pool = 28 + 4 * n + data.size(), total = 8 + pool + 24 + 36 + 20 * attrs + 24 + 24;
        ByteBuffer bb = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 3).putShort((short) 8).putInt(total);
        bb.putShort((short) 1).putShort((short) 28).putInt(pool).putInt(n).putInt(0).putInt(1 << 8).putInt(28 + 4 * n).putInt(0);
        for (int o : offsets) bb.putInt(o);
        bb.put(data.toByteArray());
        bb.putShort((short) 0x100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(1);
        bb.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * attrs).putInt(1).putInt(-1).putInt(-1).putInt(3)
                .putShort((short) 20).putShort((short) 20).putShort((short) attrs).putInt(0).putShort((short) 0);
        if (attrs == 1)
            bb.putInt(1).putInt(0).putInt(4).putShort((short) 8).put((byte) 0).put((byte) 0x12).putInt(persistent ? -1 : 0);
        bb.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(3);
        bb.putShort((short) 0x101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(1);
        return new XmlBlock(bb.array()).newParser();
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (its clock included) until the condition holds, for at most about 10 s of real time. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            run(50);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    static void online(Context context, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    static String card(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    boolean showsPage(WebView web, String type) {
        String url = shadowOf(web).getLastLoadedUrl();
        return url != null && url.startsWith(server.baseUrl + "banner/request?package=" + activity.getPackageName()
                + "&type=" + type + "&lang=") && AdServer.DEFAULT_TOKEN.equals(shadowOf(web).getLastAdditionalHttpHeaders().get("API-TOKEN"));
    }

    AdJalrenoBanner add(AdJalrenoBanner banner) {
        root.addView(banner, new LinearLayout.LayoutParams(-1, -2));
        run(0);
        return banner;
    }

    AdJalrenoBanner inflate(Boolean persistent) throws Exception {
        return add((AdJalrenoBanner) LayoutInflater.from(activity).inflate(xml("com.jalreno.ads.AdJalrenoBanner", persistent), null));
    }

    /** A loaded banner whose own timer is stopped, so that the test gives the ticks. */
    AdJalrenoBanner loadedBanner(boolean persistent) throws Exception {
        AdJalrenoBanner banner = add(new AdJalrenoBanner(activity, persistent));
        assertTrue(until(() -> showsPage(banner.bannerView, "banner")));
        Helpers.stopTimer(banner.refreshTimer);
        Thread.sleep(50);
        run(1000);
        return banner;
    }

    @Test
    public void bannersFromXmlAndCodeShowThePreloaderThenTheServerPage() throws Exception {
        AdJalrenoBanner persistent = inflate(true), plain = inflate(null);
        assertTrue(persistent.isPersistent());
        assertFalse(plain.isPersistent());
        // before initialisation: the persistent banner shows the static card, the other one nothing
        assertTrue(card(persistent.bannerView).contains("AdJalreno Network"));
        assertNull(plain.bannerView);
        SdkTestSupport.initialize(activity);
        AdJalrenoBanner code = add(new AdJalrenoBanner(activity));
        assertSame(code.bannerView, code.adView.getParent());
        assertTrue(until(() -> code.adView.getVisibility() == View.VISIBLE && code.adView.getAlpha() == 1));
        assertEquals(Utils.dpToPx(70), code.getLayoutParams().height);
        assertTrue(until(() -> showsPage(persistent.bannerView, "banner") && showsPage(plain.bannerView, "banner")
                && showsPage(code.bannerView, "banner")));
        // the page finished: the preloader fades out and is hidden
        shadowOf(code.bannerView).getWebViewClient().onPageFinished(code.bannerView, "");
        assertTrue(until(() -> code.adView.getVisibility() == View.GONE));
        // a store link of the page is an ad click
        assertTrue(shadowOf(code.bannerView).getWebViewClient().shouldOverrideUrlLoading(code.bannerView,
                "market://details?id=com.example.advertised.app1"));
        assertNotNull(server.await("click", 5000));
        assertEquals("B", server.clicks.get(0).get("adType"));
    }

    @Test
    public void refreshComesAfterThirtyVisibleTicksAndPausesMeanwhile() throws Exception {
        AdJalrenoBanner persistent = add(new AdJalrenoBanner(activity, true));
        Helpers.stopTimer(persistent.refreshTimer);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        AdRefreshTask staticTicks = new AdRefreshTask(persistent, pm);
        for (int i = 0; i < 40; i++) staticTicks.run();
        run(1000);
        assertNull(shadowOf(persistent.bannerView).getLastLoadedUrl());
        SdkTestSupport.initialize(activity);
        // the first visible tick after initialisation loads the page in place of the card
        staticTicks.run();
        run(0);
        assertTrue(showsPage(persistent.bannerView, "banner"));

        AdJalrenoBanner banner = loadedBanner(false);
        shadowOf(banner.bannerView).getWebViewClient().onPageFinished(banner.bannerView, "");
        assertEquals(0, banner.countdown);
        banner.bannerView.loadUrl("about:blank");
        AdRefreshTask ticks = new AdRefreshTask(banner, pm);
        banner.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 10; i++) ticks.run();
        banner.setVisibility(View.VISIBLE);
        controller.windowFocusChanged(false);
        for (int i = 0; i < 10; i++) ticks.run();
        controller.windowFocusChanged(true);
        shadowOf(pm).setIsInteractive(false);
        for (int i = 0; i < 10; i++) ticks.run();
        shadowOf(pm).setIsInteractive(true);
        assertEquals(0, banner.countdown);
        for (int i = 0; i < 29; i++) ticks.run();
        run(2000);
        assertEquals(29, banner.countdown);
        assertEquals("about:blank", shadowOf(banner.bannerView).getLastLoadedUrl());
        ticks.run();
        assertEquals(0, banner.countdown);
        run(0);
        assertEquals("AdJalreno_fadeOut()", shadowOf(banner.bannerView).getLastEvaluatedJavascript());
        run(600);
        assertTrue(showsPage(banner.bannerView, "banner"));
        // a detached banner ends its timer
        root.removeView(banner);
        ticks.run();
        assertNull(banner.bannerView);
    }

    @Test
    public void pageAlertsPauseTheSdkAndCollapseTheBanner() throws Exception {
        SdkTestSupport.initialize(activity);
        AdJalrenoBanner banner = loadedBanner(false);
        JsResult result = new JsResult(r -> { });
        // in debug mode alert 1 only stops the refresh
        PrefsStore.setDebugMode(activity, true);
        assertTrue(shadowOf(banner.bannerView).getWebChromeClient().onJsAlert(banner.bannerView, "", "1", result));
        assertTrue(result.getResult());
        assertFalse(AdJalrenoSDK.isPaused());
        PrefsStore.setDebugMode(activity, false);
        shadowOf(banner.bannerView).getWebChromeClient().onJsAlert(banner.bannerView, "", "1", new JsResult(r -> { }));
        assertTrue(AdJalrenoSDK.isPaused());
        run(6900);
        assertTrue(banner.getLayoutParams().height > 1);
        run(2000);
        assertEquals(1, banner.getLayoutParams().height);

        AdJalrenoSDK.setPaused(false);
        AdJalrenoBanner second = loadedBanner(false);
        shadowOf(second.bannerView).getWebChromeClient().onJsAlert(second.bannerView, "", "2", new JsResult(r -> { }));
        assertTrue(AdJalrenoSDK.isPaused());
        run(1000);
        assertEquals(1, second.getLayoutParams().height);
    }

    @Test
    public void withNothingToShowAPersistentBannerShowsTheCardAndAnotherCollapses() throws Exception {
        SdkTestSupport.initialize(activity);
        AdJalrenoBanner persistent = loadedBanner(true), plain = loadedBanner(false);
        online(activity, false);
        persistent.notifyVisibility(true);
        plain.notifyVisibility(true);
        run(2000);
        assertTrue(card(persistent.bannerView).contains("NETWORK ERROR"));
        assertEquals(1, plain.getLayoutParams().height);
        // paused with the network up
        online(activity, true);
        AdJalrenoSDK.setPaused(true);
        persistent.notifyVisibility(true);
        run(0);
        assertTrue(card(persistent.bannerView).contains("NO CONTENT"));
        // back: the collapsed banner expands again, then loads
        AdJalrenoSDK.setPaused(false);
        plain.bannerView.loadUrl("about:blank");
        plain.notifyVisibility(false);
        run(2000);
        assertEquals(Utils.dpToPx(70), plain.getLayoutParams().height);
        assertTrue(showsPage(plain.bannerView, "banner"));
    }
}
