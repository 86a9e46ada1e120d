/*
 * Each test opens Screen, a PreferenceActivity that initialises the SDK and adds a persistent and
 * a plain AdJalrenoBannerPreference. The test then drives the main looper and network state
 * through the BannerTest helpers and checks each banner's web view. The FramedWebView shadow gives
 * WebViews real layout frames and a handler, so visibility and posted work behave as the banners
 * need. setUp starts a fresh SdkTestSupport server and resets the SDK, and tearDown closes any
 * activity open left open.
 */
package com.jalreno.ads;

import static com.jalreno.ads.BannerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.*;
import android.preference.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.*;
import adserver.AdServer;

/** AdJalrenoBannerPreference in a preference screen, its refresh, pauses and alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BannerPreferenceTest.FramedWebView.class)
public class BannerPreferenceTest {
    /** Robolectric's WebView never takes the frame its parent lays out (it stays 0x0, never visible) and has no handler: this one does, as on a device. */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        @RealObject WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Both overrides call View's own implementation through the reflector, skipping the
            // WebView shadow's versions.
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected Handler getHandler() {
            return reflector(ViewFrame.class, real).getHandler();
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct boolean setFrame(int left, int top, int right, int bottom);
        @Direct Handler getHandler();
    }

    /** A settings screen as an app builds it: the SDK initialised in onCreate, a persistent and a plain banner. */
    public static class Screen extends PreferenceActivity {
        AdJalrenoBannerPreference persistent, plain;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // Initialising before the preferences are created lets their views find the SDK when
            // the list builds them.
            AdJalrenoSDK.initialize(this, false);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            screen.addPreference(persistent = create(this, true));
            screen.addPreference(plain = create(this, null));
            setPreferenceScreen(screen);
        }
    }

    /**
     * persistent true, false or null decides the attribute written by BannerTest.xml. Parse
     * failures become AssertionError so callers need no throws clause.
     */
    static AdJalrenoBannerPreference create(Context context, Boolean persistent) {
        try {
            XmlResourceParser attrs = xml(AdJalrenoBannerPreference.class.getName(), persistent);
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

    @After
    public void tearDown() {
        // controller stays null in any test that never calls open.
        if (controller != null) controller.pause().stop().destroy();
    }

    void open() {
        // Window focus is given because ticks only count with a focused window; run(0) then runs
        // the work posted during creation.
        controller = Robolectric.buildActivity(Screen.class).setup().windowFocusChanged(true);
        screen = controller.get();
        run(0);
    }

    boolean showPages() {
        // True only once both banners have requested the preference page.
        return showsPage(server, screen.plain.bannerContainer, "preference") && showsPage(server, screen.persistent.bannerContainer, "preference");
    }

    @Test
    public void bannerPreferencesLoadTheirPageOnceTheSdkIsUp() throws Exception {
        // Offline before the activity opens, so the SDK cannot come up on its first attempt.
        online(RuntimeEnvironment.getApplication(), false);
        open();
        // offline the SDK waits: the persistent banner shows the static card, the plain one stays hidden
        assertEquals(View.VISIBLE, screen.persistent.bannerContainer.getVisibility());
        assertTrue(card(screen.persistent.bannerContainer).contains("AdJalreno Network"));
        assertEquals(View.GONE, screen.plain.bannerContainer.getVisibility());
        online(screen, true);
        assertTrue(until(this::showPages));
        AdJalrenoBannerPreference plain = screen.plain;
        assertEquals(View.VISIBLE, plain.bannerContainer.getVisibility());
        // The preference banner is 104 dp high, against 70 dp for the plain AdJalrenoBanner.
        assertEquals(Utils.dpToPx(104), plain.bannerContainer.getLayoutParams().height);
        assertSame(plain.bannerContainer, plain.preloader.getParent());
        assertEquals(View.VISIBLE, plain.preloader.getVisibility());
        // the page finished: the preloader fades out
        shadowOf(plain.bannerContainer).getWebViewClient().onPageFinished(plain.bannerContainer, "");
        assertTrue(until(() -> plain.preloader.getVisibility() == View.GONE));
        // a new screen in the same window detaches the banner: the window's other pending work still runs
        boolean[] ran = {false};
        // Work posted on the list view 100 ms ahead. After the detach, run(200) passes that delay,
        // so it must have run.
        screen.getListView().postDelayed(() -> ran[0] = true, 100);
        screen.setPreferenceScreen(screen.getPreferenceManager().createPreferenceScreen(screen));
        run(0);
        assertFalse(plain.bannerContainer.isAttachedToWindow());
        run(200);
        assertTrue(ran[0]);

        // without the SDK the preference refuses to build its view
        SdkTestSupport.resetSdk();
        AdJalrenoBannerPreference orphan = create(screen, null);
        // getView on a preference made after resetSdk must throw, and its message names the
        // missing initialisation.
        RuntimeException e = assertThrows(RuntimeException.class, () -> orphan.getView(null, new ListView(screen)));
        assertTrue(e.getMessage().contains("must be initialized"));
    }

    @Test
    public void refreshPausesAndAlertsFollowTheBannerRules() throws Exception {
        open();
        assertTrue(until(this::showPages));
        AdJalrenoBannerPreference plain = screen.plain, persistent = screen.persistent;
        // With both timers stopped, only the test's own ticks drive refreshes. The sleep and
        // run(1000) let anything already started settle.
        Helpers.stopTimer(plain.refreshTimer);
        Helpers.stopTimer(persistent.refreshTimer);
        Thread.sleep(50);
        run(1000);
        WebView web = plain.bannerContainer;
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        // about:blank marks the page, so any reload shows up as a changed URL.
        web.loadUrl("about:blank");
        PowerManager pm = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
        BannerRefreshTask ticks = new BannerRefreshTask(plain, pm);
        ticksOnlyCountWhenSeen(controller, web, pm, ticks);
        run(2000);
        // Only 29 of the 59 ticks counted, one short of a reload.
        assertEquals(29, plain.countdown);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        ticks.run();
        // The 30th tick reloads the page once 600 ms have passed.
        run(600);
        assertTrue(showsPage(server, web, "preference"));

        // alert 2: paused and collapsed; paused or offline, the persistent banner shows its card
        alert(web, "2");
        assertTrue(AdJalrenoSDK.isPaused());
        run(1000);
        // A height of 1 pixel is how a collapsed banner is checked.
        assertEquals(1, web.getLayoutParams().height);
        persistent.notifyVisibility(true);
        run(0);
        assertTrue(card(persistent.bannerContainer).contains("NO CONTENT"));
        online(screen, false);
        persistent.notifyVisibility(true);
        run(0);
        assertTrue(card(persistent.bannerContainer).contains("NETWORK ERROR"));
        // online and resumed, the collapsed banner expands and loads again
        online(screen, true);
        AdJalrenoSDK.setPaused(false);
        // Notifying visibility on the collapsed banner makes it expand to 104 dp and load again.
        plain.notifyVisibility(false);
        run(2000);
        assertEquals(Utils.dpToPx(104), web.getLayoutParams().height);
        assertTrue(showsPage(server, web, "preference"));
        // alert 1 outside debug mode: paused, collapsed 7 s later
        alert(web, "1");
        assertTrue(AdJalrenoSDK.isPaused());
        // Still expanded at 6.9 s but collapsed by 8.9 s, which brackets the 7 s delay.
        run(6900);
        assertTrue(web.getLayoutParams().height > 1);
        run(2000);
        assertEquals(1, web.getLayoutParams().height);
        // once the activity finishes, the next tick releases the banner
        screen.finish();
        // The tick after finish releases the banner's web view.
        ticks.run();
        run(0);
        assertNull(plain.bannerContainer);
    }
}
