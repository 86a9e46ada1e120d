package com.jalreno.ads;

import static com.jalreno.ads.BannerTest.card;
import static com.jalreno.ads.BannerTest.online;
import static com.jalreno.ads.BannerTest.run;
import static com.jalreno.ads.BannerTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import adserver.AdServer;

/** A3: AdJalrenoBannerPreference in a preference screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BannerPreferenceTest.FramedWebView.class)
public class BannerPreferenceTest {
    /** Robolectric's WebView never takes the frame its parent lays out (0x0, so never visible): this one does. */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        @RealObject WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct boolean setFrame(int left, int top, int right, int bottom);
    }

    /** A settings screen as an app builds it: the SDK initialised in onCreate, a persistent and a plain banner. */
    public static class Screen extends PreferenceActivity {
        AdJalrenoBannerPreference persistent, plain;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            AdJalrenoSDK.initialize(this, false);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            screen.addPreference(persistent = create(this, true));
            screen.addPreference(plain = create(this, null));
            setPreferenceScreen(screen);
        }
    }

    static AdJalrenoBannerPreference create(Context context, Boolean persistent) {
        try {
            XmlResourceParser attrs = BannerTest.xml("com.jalreno.ads.AdJalrenoBannerPreference", persistent);
            while (attrs.next() != XmlResourceParser.START_TAG) ;
            return new AdJalrenoBannerPreference(context, attrs);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    AdServer server;
    ActivityController<Screen> controller;
    Screen screen;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
    }

    void open() {
        controller = Robolectric.buildActivity(Screen.class).setup().windowFocusChanged(true);
        screen = controller.get();
        run(0);
    }

    boolean showsPage(AdJalrenoBannerPreference pref) {
        WebView web = pref.bannerContainer;
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        return url != null && url.startsWith(server.baseUrl + "banner/request?package=" + screen.getPackageName()
                + "&type=preference&lang=") && AdServer.DEFAULT_TOKEN.equals(shadowOf(web).getLastAdditionalHttpHeaders().get("API-TOKEN"));
    }

    @Test
    public void bannerPreferencesLoadTheirPageOnceTheSdkIsUp() throws Exception {
        online(RuntimeEnvironment.getApplication(), false);
        open();
        // offline the SDK waits: the persistent banner shows the static card, the plain one stays hidden
        assertNotNull(screen.persistent.bannerContainer);
        assertEquals(View.VISIBLE, screen.persistent.bannerContainer.getVisibility());
        assertTrue(card(screen.persistent.bannerContainer).contains("AdJalreno Network"));
        assertEquals(View.GONE, screen.plain.bannerContainer.getVisibility());
        online(screen, true);
        assertTrue(until(() -> AdSdkCore.initialized));
        assertTrue(until(() -> showsPage(screen.plain) && showsPage(screen.persistent)));
        AdJalrenoBannerPreference plain = screen.plain;
        assertEquals(View.VISIBLE, plain.bannerContainer.getVisibility());
        assertEquals(Utils.dpToPx(104), plain.bannerContainer.getLayoutParams().height);
        assertSame(plain.bannerContainer, plain.webView.getParent());
        assertEquals(View.VISIBLE, plain.webView.getVisibility());
        // the page finished: the preloader fades out
        shadowOf(plain.bannerContainer).getWebViewClient().onPageFinished(plain.bannerContainer, "");
        assertTrue(until(() -> plain.webView.getVisibility() == View.GONE));

        // without the SDK the preference refuses to build its view
        SdkTestSupport.resetSdk();
        AdJalrenoBannerPreference orphan = create(screen, null);
        RuntimeException e = assertThrows(RuntimeException.class, () -> orphan.getView(null, new ListView(screen)));
        assertTrue(e.getMessage().contains("must be initialized"));
    }

    @Test
    public void refreshPausesAndAlertsFollowTheBannerRules() throws Exception {
        open();
        assertTrue(until(() -> showsPage(screen.plain) && showsPage(screen.persistent)));
        AdJalrenoBannerPreference plain = screen.plain, persistent = screen.persistent;
        Helpers.stopTimer(plain.refreshTimer);
        Helpers.stopTimer(persistent.refreshTimer);
        Thread.sleep(50);
        run(1000);
        WebView web = plain.bannerContainer;
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        web.loadUrl("about:blank");
        PowerManager pm = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
        BannerRefreshTask ticks = new BannerRefreshTask(plain, pm);
        web.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 10; i++) ticks.run();
        web.setVisibility(View.VISIBLE);
        controller.windowFocusChanged(false);
        for (int i = 0; i < 10; i++) ticks.run();
        controller.windowFocusChanged(true);
        shadowOf(pm).setIsInteractive(false);
        for (int i = 0; i < 10; i++) ticks.run();
        shadowOf(pm).setIsInteractive(true);
        for (int i = 0; i < 29; i++) ticks.run();
        run(2000);
        assertEquals(29, plain.countdown);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        ticks.run();
        run(600);
        assertTrue(showsPage(plain));

        // alert 2: paused and collapsed; paused, the persistent banner shows its card
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "2", new JsResult(r -> { }));
        assertTrue(AdJalrenoSDK.isPaused());
        run(1000);
        assertEquals(1, web.getLayoutParams().height);
        persistent.notifyVisibility(true);
        run(0);
        assertTrue(card(persistent.bannerContainer).contains("NO CONTENT"));
        online(screen, false);
        persistent.notifyVisibility(true);
        run(0);
        assertTrue(card(persistent.bannerContainer).contains("NETWORK ERROR"));
        // back online and resumed: the collapsed banner expands and loads again
        online(screen, true);
        AdJalrenoSDK.setPaused(false);
        plain.notifyVisibility(false);
        run(2000);
        assertEquals(Utils.dpToPx(104), web.getLayoutParams().height);
        assertTrue(showsPage(plain));
        // alert 1 outside debug mode: paused, collapsed 7 s later
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "1", new JsResult(r -> { }));
        assertTrue(AdJalrenoSDK.isPaused());
        run(6900);
        assertTrue(web.getLayoutParams().height > 1);
        run(2000);
        assertEquals(1, web.getLayoutParams().height);
        // once the activity finishes, the next tick releases the banner
        screen.finish();
        ticks.run();
        run(0);
        assertNull(plain.bannerContainer);
    }
}
