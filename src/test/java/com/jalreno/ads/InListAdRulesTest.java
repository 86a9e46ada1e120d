/*
 * Checks the rules behind OfferwallAdapter, AdapterVisibilityTask, SlidingPanel and ImageLoader by
 * running their tasks and reading their fields directly, without waiting on the SDK's own
 * scheduling. wrap builds an adapter over Integer items equal to their positions, so getItem shows
 * which of the app's items lands at each index and a null marks an ad row. Each test starts from a
 * reset SDK and a fresh activity controller, whose window focus the tests switch.
 */
package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adserver.AdServer;

/**
 * The rules of the in-list offerwall, the native ad rows and the hidden offerwall: ad counts and positions, when offers
 * load, the panel's thresholds, stale icons.
 */
@RunWith(RobolectricTestRunner.class)
public class InListAdRulesTest {
    AdServer server;
    ActivityController<Activity> controller;
    Activity app;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        controller = Robolectric.buildActivity(Activity.class).setup();
        app = controller.get();
    }

    OfferwallAdapter wrap(int items, ListView list) {
        Integer[] own = new Integer[items];
        for (int i = 0; i < items; i++)
            own[i] = i;
        return OfferwallAdapter.wrapListAdapter(app, new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, own), list);
    }

    @Test
    public void adRowsAreOnePerEightAtLeastOneAtMostTenAndEvenlySpaced() throws Exception {
        SdkTestSupport.initialize(app);
        // Ad rows follow integer division by eight within bounds: 5 items give 5 / 8 = 0, raised
        // to 1; 200 give 25, capped at 10; 37 give 4.
        assertEquals(1, wrap(5, new ListView(app)).getAdCount());
        assertEquals(10, wrap(200, new ListView(app)).getAdCount());
        OfferwallAdapter ads = wrap(37, new ListView(app));
        assertEquals(4, ads.getAdCount());
        // Three parsed offers cap the rows at 3, so the count becomes 37 + 3 = 40.
        new AdapterRefreshTask(ads, OfferwallView.parseOffers(new JSONArray("[{},{},{}]"))).run();
        assertEquals("no more rows than offers", 3, ads.getAdCount());
        assertEquals(40, ads.getCount());
        // With 3 ads in 40 rows the ads sit at 9, 19 and 29; each item moves down by the number of
        // ads before it, so index 10 holds item 9 and index 39 holds item 36.
        assertEquals(8, ads.getItem(8));
        assertNull(ads.getItem(9));
        assertEquals(9, ads.getItem(10));
        assertNull(ads.getItem(19));
        assertNull(ads.getItem(29));
        assertEquals(36, ads.getItem(39));
    }

    @Test
    public void offersLoadOnlyOnceTheListIsVisibleFocusedAndTheScreenOn() {
        SdkTestSupport.initialize(app);
        ListView list = new ListView(app);
        OfferwallAdapter ads = wrap(20, list);
        PowerManager pm = app.getSystemService(PowerManager.class);
        // The task is run by hand at each step; it requests a load only when the list is shown,
        // the window focused and the screen interactive, all three together.
        AdapterVisibilityTask check = new AdapterVisibilityTask(ads, pm);
        controller.windowFocusChanged(false);
        check.run();
        assertFalse("not shown", ads.loadRequested);
        app.setContentView(list);
        // Idling lets the list be attached and laid out so isViewVisible holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Helpers.isViewVisible(list));
        check.run();
        assertFalse("not focused", ads.loadRequested);
        shadowOf(pm).setIsInteractive(false);
        controller.windowFocusChanged(true);
        check.run();
        assertFalse("screen off", ads.loadRequested);
        shadowOf(pm).setIsInteractive(true);
        check.run();
        // Once all three hold, offers load: 20 items plus 20 / 8 = 2 ad rows give 22.
        assertTrue(SdkTestSupport.await(() -> ads.getCount() == 22, 5000));
    }

    @Test
    public void panelOpensFromItsEdgePastHalfOrByAFlingAndClosesPastHalf() {
        app.setContentView(new FrameLayout(app));
        controller.windowFocusChanged(true);
        SdkTestSupport.initialize(app);
        AdJalrenoSDK.embedHiddenOfferwall(app, false);
        assertTrue(SdkTestSupport.await(() -> AdSdkCore.instance.currentWrapper != null, 5000));
        SlidingPanel panel = AdSdkCore.instance.currentWrapper;
        // Drag distances are set relative to half of the panel's maximum offset.
        int max = panel.getMaxOffset(), half = max / 2;
        // Starting at x = 100, away from the edge, even a drag past half does not move the panel.
        InListAdsTest.drag(panel, 100, 180 + half, false);
        assertEquals("not from the edge", 0, panel.currentOffset);
        // A drag from the edge of exactly half is not past half, so the panel snaps back closed.
        InListAdsTest.drag(panel, 5, 5 + half, false);
        assertFalse("short of half", panel.open);
        assertEquals(0, panel.currentOffset);
        // A 60 px move opens the panel fully when it ends as a fling.
        InListAdsTest.drag(panel, 5, 65, true);
        assertTrue("a fling", panel.open);
        assertEquals(max, panel.currentOffset);
        // Dragging back by half keeps the panel open; the next drag goes back by half plus 80 and
        // closes it.
        InListAdsTest.drag(panel, max + 10, max + 10 - half, false);
        assertTrue("short of half", panel.open);
        assertEquals(max, panel.currentOffset);
        InListAdsTest.drag(panel, max + 10, max - 70 - half, false);
        assertFalse(panel.open);
        assertEquals(0, panel.currentOffset);
    }

    /**
     * Returns the bitmap behind an ImageView's BitmapDrawable; InListAdsTest uses it too.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void iconRequestsForAViewAskedForAnotherUrlAreDropped() {
        ImageLoader loader = new ImageLoader(app);
        ImageView view = new ImageView(app);
        // A null URL only sets the placeholder.
        loader.loadImage(null, view);
        assertSame(loader.placeholder, shown(view));
        ImageRequest old = new ImageRequest(loader, server.iconUrl("old"), view);
        // The request is stale because the view was last asked for null, not for this URL.
        assertTrue(loader.isRequestStale(old));
        // For a stale request nothing is fetched, and a fade neither swaps the bitmap nor starts
        // an animation.
        new BitmapLoadTask(loader, old).run();
        assertTrue("nothing fetched", server.requests("static/icon/old.png").isEmpty());
        new ImageFadeTask(loader, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), old).run();
        assertSame(loader.placeholder, shown(view));
        assertNull(view.getAnimation());
        // Once the view asks for the URL, the request is current; the same URL for a view never
        // asked for it stays stale.
        loader.loadImage(old.url, view);
        assertFalse(loader.isRequestStale(old));
        assertTrue(loader.isRequestStale(new ImageRequest(loader, old.url, new ImageView(app))));
    }
}
