/*
 * Tests of AdJalrenoBanner, built from code or inflated from a compiled XML element made by xml.
 * Each test runs a fresh SDK against the SdkTestSupport server in a focused activity with a
 * vertical root. The static helpers drive the main looper's clock, switch connectivity and read
 * back what each WebView loaded. BannerPreferenceTest reuses them, so their meaning must stay
 * stable.
 */
package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.LinearLayout;
import java.io.ByteArrayOutputStream;
import java.nio.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import adserver.AdServer;

/** AdJalrenoBanner from XML and code, its 30-tick refresh and pauses, the page alerts, the static card. */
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

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Compiled XML of one element `tag`, with ad:persistent (namespace http://adnolesh.com) unless null. */
    static XmlResourceParser xml(String tag, Boolean persistent) throws Exception {
        // Builds the string pool. Each string is written as its length twice in single bytes, then
        // its UTF-8 bytes and a zero, and offsets records where each one begins. "persistent"
        // takes 10 + 3 = 13 bytes, so the second string starts at 13.
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[3];
        String[] strings = {"persistent", "http://adnolesh.com", tag};
        for (int i = 0; i < 3; i++) {
            offsets[i] = pool.size();
            pool.write(strings[i].length()); pool.write(strings[i].length()); pool.write(strings[i].getBytes("UTF-8")); pool.write(0);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        // a is the attribute count, 0 or 1. size covers the 40 header bytes plus the padded pool,
        // and the total grows by 20 bytes when the attribute is written.
        int a = persistent == null ? 0 : 1, size = 40 + pool.size(), total = 8 + size + 36 + 20 * a + 24;
        ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 3).putShort((short) 8).putInt(total)
                .putShort((short) 1).putShort((short) 28).putInt(size).putInt(3).putInt(0).putInt(256).putInt(40).putInt(0)
                .putInt(offsets[0]).putInt(offsets[1]).putInt(offsets[2]).put(pool.toByteArray())
                .putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * a).putInt(1).putInt(-1).putInt(-1).putInt(2)
                .putShort((short) 20).putShort((short) 20).putShort((short) a).putInt(0).putShort((short) 0);
        if (a == 1)
            b.putInt(1).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x12).putInt(persistent ? -1 : 0);
        b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(2);
        // The parser starts before the element. LayoutInflater and create both advance it to the
        // start tag themselves.
        return new XmlBlock(b.array()).newParser();
    }

    static void run(long millis) {
        // Advances the main looper's clock by millis, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock too, until the condition holds (about 10 s of real time at most). */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms looper time and 25 ms real sleep: about 10 s of real time
        // and 20 s of looper time. The real sleep leaves time for the server and background
        // threads.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(25);
        }
        // The condition is checked once more, so a change made during the last round still counts.
        return condition.getAsBoolean();
    }

    static void online(Context context, boolean on) {
        // The last argument is the connected flag. The network stays available, only connected or
        // not.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    static String card(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        // An empty string when nothing was loaded this way, so contains() returns false instead of
        // failing.
        return data == null ? "" : data.data;
    }

    /** The web view shows the server's banner page of this type, loaded with the API token. */
    static boolean showsPage(AdServer server, WebView web, String type) {
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        // Only the URL prefix up to lang= is compared, so the language value is free. The
        // API-TOKEN header must also equal the server's default token, and a null web view gives
        // false.
        return url != null && url.startsWith(server.baseUrl + "banner/request?package=" + web.getContext().getPackageName()
                + "&type=" + type + "&lang=") && AdServer.DEFAULT_TOKEN.equals(shadowOf(web).getLastAdditionalHttpHeaders().get("API-TOKEN"));
    }

    static void alert(WebView web, String message) {
        // The no-op callback is enough, since only whether the alert was handled and confirmed is
        // checked.
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", message, result));
        assertTrue(result.getResult());
    }

    /** Hidden, unfocused or with the screen off, ticks do not count; then 29 that do. */
    static void ticksOnlyCountWhenSeen(ActivityController<?> controller, View view, PowerManager pm, Runnable tick) {
        // Ticks 0-9 are invisible, 10-19 visible but unfocused, and 20-29 have the screen off.
        // Only ticks 30-58 meet all three conditions, which makes 29.
        for (int i = 0; i < 59; i++) {
            view.setVisibility(i < 10 ? View.INVISIBLE : View.VISIBLE);
            controller.windowFocusChanged(i < 10 || i >= 20);
            shadowOf(pm).setIsInteractive(i < 20 || i >= 30);
            tick.run();
        }
    }

    AdJalrenoBanner add(AdJalrenoBanner banner) {
        // Full width and wrap-content height. run(0) lets the attach callbacks run before the
        // banner is used.
        root.addView(banner, new LinearLayout.LayoutParams(-1, -2));
        run(0);
        return banner;
    }

    AdJalrenoBanner inflate(Boolean persistent) throws Exception {
        return add((AdJalrenoBanner) LayoutInflater.from(activity).inflate(xml(AdJalrenoBanner.class.getName(), persistent), null));
    }

    /** A banner showing its page, its own timer stopped: the test gives the ticks. */
    AdJalrenoBanner loadedBanner(boolean persistent) throws Exception {
        AdJalrenoBanner banner = add(new AdJalrenoBanner(activity, persistent));
        // Waits for the first page, then stops the banner's timer. The sleep and run(1000) let any
        // tick already in flight finish, so only the test's ticks follow.
        assertTrue(until(() -> showsPage(server, banner.bannerView, "banner")));
        Helpers.stopTimer(banner.refreshTimer);
        Thread.sleep(50);
        run(1000);
        return banner;
    }

    @Test
    public void bannersFromXmlAndCodeShowThePreloaderThenTheServerPage() throws Exception {
        AdJalrenoBanner persistent = inflate(true), plain = inflate(null);
        // before initialisation the persistent banner shows the static card, the other one nothing
        assertTrue(card(persistent.bannerView).contains("AdJalreno Network"));
        // A plain banner built before initialisation has no web view at all.
        assertNull(plain.bannerView);
        SdkTestSupport.initialize(activity);
        AdJalrenoBanner code = add(new AdJalrenoBanner(activity));
        assertSame(code.bannerView, code.preloader.getParent());
        // The preloader sits inside the web view and fades in to full opacity before the page
        // arrives.
        assertTrue(until(() -> code.preloader.getVisibility() == View.VISIBLE && code.preloader.getAlpha() == 1));
        assertEquals(Utils.dpToPx(70), code.getLayoutParams().height);
        assertTrue(until(() -> showsPage(server, persistent.bannerView, "banner") && showsPage(server, plain.bannerView, "banner")
                && showsPage(server, code.bannerView, "banner")));
        // the page finished: the preloader fades out
        shadowOf(code.bannerView).getWebViewClient().onPageFinished(code.bannerView, "");
        assertTrue(until(() -> code.preloader.getVisibility() == View.GONE));
    }

    @Test
    public void refreshComesAfterThirtyVisibleTicks() throws Exception {
        SdkTestSupport.initialize(activity);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        AdJalrenoBanner banner = loadedBanner(false);
        WebView web = banner.bannerView;
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        // A finished page leaves the countdown at 0, the start of the 30-tick cycle.
        assertEquals(0, banner.countdown);
        web.loadUrl("about:blank");
        AdRefreshTask ticks = new AdRefreshTask(banner, pm);
        ticksOnlyCountWhenSeen(controller, banner, pm, ticks);
        run(2000);
        assertEquals(29, banner.countdown);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        ticks.run();
        run(0);
        // The 30th counted tick first runs the page's fade-out script. The new page is requested
        // after 600 ms.
        assertEquals("AdJalreno_fadeOut()", shadowOf(web).getLastEvaluatedJavascript());
        run(600);
        assertTrue(showsPage(server, web, "banner"));
        // a detached banner ends its timer
        root.removeView(banner);
        ticks.run();
        // Once detached, the next tick releases the web view.
        assertNull(banner.bannerView);
    }

    @Test
    public void alertsPauseAndCollapseAndAPersistentBannerWithNothingToShowShowsTheCard() throws Exception {
        SdkTestSupport.initialize(activity);
        // The three banners share the SDK's paused state, so each step below undoes the pause
        // before relying on a fresh one.
        AdJalrenoBanner persistent = loadedBanner(true), banner = loadedBanner(false), other = loadedBanner(false);
        // in debug mode alert 1 only stops the refresh; else it pauses the SDK and collapses the banner 7 s later
        PrefsStore.setDebugMode(activity, true);
        alert(banner.bannerView, "1");
        assertFalse(AdJalrenoSDK.isPaused());
        PrefsStore.setDebugMode(activity, false);
        alert(banner.bannerView, "1");
        assertTrue(AdJalrenoSDK.isPaused());
        run(6900);
        assertTrue(banner.getLayoutParams().height > 1);
        run(2000);
        assertEquals(1, banner.getLayoutParams().height);
        // paused, a persistent banner shows "no content"
        persistent.notifyVisibility(true);
        run(0);
        // While paused, the persistent banner swaps its page for the card that says there is no
        // content.
        assertTrue(card(persistent.bannerView).contains("NO CONTENT"));

        AdJalrenoSDK.setPaused(false);
        alert(other.bannerView, "2");
        assertTrue(AdJalrenoSDK.isPaused());
        run(1000);
        assertEquals(1, other.getLayoutParams().height);
        // offline: "network error"; back online and resumed, a collapsed banner expands and loads again
        AdJalrenoSDK.setPaused(false);
        online(activity, false);
        persistent.notifyVisibility(true);
        run(0);
        assertTrue(card(persistent.bannerView).contains("NETWORK ERROR"));
        online(activity, true);
        // Online again and not paused, a visibility notice makes the collapsed banner return to 70
        // dp and request a page.
        other.notifyVisibility(false);
        run(2000);
        assertEquals(Utils.dpToPx(70), other.getLayoutParams().height);
        assertTrue(showsPage(server, other.bannerView, "banner"));
        // offline, a banner that is not persistent collapses
        online(activity, false);
        other.notifyVisibility(true);
        run(2000);
        assertEquals(1, other.getLayoutParams().height);
    }
}
