/*
 * Drives the in-list features end to end against the stub AdServer. These are the offerwall that
 * replaces a ListView's adapter, the ad rows that OfferwallAdapter mixes into the app's own
 * adapter, and the hidden offerwall that SlidingPanel slides out from under the app's content.
 * Each test sets the content view and window focus before initializing the SDK, so the list or
 * content counts as shown and offers can load. Taps and drags idle the main looper afterwards,
 * because the store launch, the icon fade and the panel's settling run as posted work.
 */
package com.jalreno.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adserver.AdServer;

/** The offerwall in the app's ListView, native ad rows and the hidden embedded offerwall. */
@RunWith(RobolectricTestRunner.class)
public class InListAdsTest {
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

    /**
     * Idles a second of main-looper time so the posted store launch runs before the assertions.
     */
    void tap(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void offerwallFillsTheAppsListViewWithCachedIconsAndTracksOneTap() {
        ListView list = new ListView(app);
        app.setContentView(list);
        controller.windowFocusChanged(true);
        SdkTestSupport.initialize(app);
        AdJalrenoSDK.showOfferwall(list);
        // showOfferwall(list) swaps in an OfferwallListAdapter, whose count reaches OFFER_COUNT
        // once the offers arrive.
        assertTrue(SdkTestSupport.await(() -> list.getAdapter().getCount() == OfferwallView.OFFER_COUNT, 10000));
        OfferwallListAdapter adapter = (OfferwallListAdapter) list.getAdapter();
        String icon = server.iconUrl(AdServer.advertised(app.getPackageName(), 0));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Polls, idling half a second each time, until offer 0's icon is in the memory cache and
        // is the very bitmap shown in the row's ImageView, that is, once the fade is done.
        assertTrue("faded in", SdkTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Bitmap icon0 = adapter.imageLoader.memoryCache.getBitmap(icon);
            return icon0 != null && icon0 == InListAdRulesTest.shown((ImageView) row.findViewById(2));
        }, 10000));
        // A row built afresh shows the cached bitmap at once, with no fetch.
        ViewGroup fresh = (ViewGroup) adapter.getView(0, null, list);
        assertSame("from memory at once", adapter.imageLoader.memoryCache.getBitmap(icon),
                InListAdRulesTest.shown((ImageView) fresh.findViewById(2)));
        assertTrue(fresh.findViewById(3) instanceof AutoSizeTextView);
        assertEquals("Sample App 1", ((TextView) fresh.findViewById(3)).getText().toString());
        assertEquals("Sample app number 1 for testing", ((TextView) fresh.findViewById(4)).getText().toString());
        // The icon was also written to the file cache.
        assertTrue("in the file cache", adapter.imageLoader.fileCache.getCacheFile(icon).length() > 0);

        tap(row);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=" + AdServer.advertised(app.getPackageName(), 0)));
        // A second tap in the same session starts nothing, so only the first tap was tracked.
        tap(list.getChildAt(1));
        assertNull("one tracked click", shadowOf(app).getNextStartedActivity());
        // Initializing again lets the next tap be tracked: the server then has two clicks, the
        // second for advertised index 1.
        AdJalrenoSDK.initialize(app, false);
        tap(list.getChildAt(1));
        assertTrue(SdkTestSupport.await(() -> server.clicks.size() == 2, 5000));
        assertEquals(AdServer.advertised(app.getPackageName(), 1), server.clicks.get(1).get("package"));
    }

    @Test
    public void adRowsSitAmongTheAppsItemsStyledTrackedAndReused() {
        ListView list = new ListView(app);
        app.setContentView(list);
        controller.windowFocusChanged(true);
        SdkTestSupport.initialize(app);
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++)
            items[i] = "item " + i;
        ArrayAdapter<String> own = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, items);
        // The colours are static, so the finally block puts the defaults back for the other tests.
        OfferwallAdapter.setTitleColor("#FF0000");
        OfferwallAdapter.setDescriptionColor("#00FF00");
        try {
            OfferwallAdapter ads = OfferwallAdapter.wrapListAdapter(app, own, list);
            list.setAdapter(ads);
            // 20 items give 2 ad rows, and the offers request asks for a count of 2.
            assertTrue(SdkTestSupport.await(() -> ads.getCount() == 22, 10000));
            assertEquals("2", server.requests("offers").get(0).params.get("count"));
            // The ads sit at 6 and 13: item 5 stays at 5, items from 6 on move down one or two
            // places, and item 19 ends at 21.
            assertEquals("item 5", ads.getItem(5));
            assertNull("ad row", ads.getItem(6));
            assertNull("ad row", ads.getItem(13));
            assertEquals("item 19", ads.getItem(21));
            // the badge reads the list's colour, also from a gradient drawable of one solid colour
            GradientDrawable solid = new GradientDrawable();
            solid.setColor(0xFF112233);
            // The background is set before getView, so the row is built against this colour.
            list.setBackground(solid);
            // Ad row 13 is the second ad, showing offer 2 with the set title and description
            // colours.
            TextView title = (TextView) ads.getView(13, null, list).findViewById(3);
            assertEquals("Sample App 2", title.getText().toString());
            assertEquals(0xFFFF0000, title.getCurrentTextColor());
            assertEquals(0xFF00FF00, ((TextView) ads.getView(13, null, list).findViewById(4)).getCurrentTextColor());
            assertEquals("item 6", ((TextView) ads.getView(7, null, list)).getText().toString());
            // Tapping the row reports advertised index 1, the offer at this second ad row.
            tap((View) title.getParent());
            assertTrue(SdkTestSupport.await(() -> server.clicks.size() == 1, 5000));
            assertEquals(AdServer.advertised(app.getPackageName(), 1), server.clicks.get(0).get("package"));

            // Wrapping the same list again reuses the cached offers, so no second offers request
            // is made.
            OfferwallAdapter again = OfferwallAdapter.wrapListAdapter(app, own, list);
            list.setAdapter(again);
            assertTrue(SdkTestSupport.await(() -> again.getCount() == 22, 10000));
            assertEquals("the cached offers fit", 1, server.requests("offers").size());
        } finally {
            OfferwallAdapter.setTitleColor("#252525");
            OfferwallAdapter.setDescriptionColor("#888888");
        }
    }

    @Test
    public void hiddenOfferwallOpensByEdgeSwipeClosesByBackAndIsEmbeddedOnce() {
        FrameLayout content = new FrameLayout(app);
        app.setContentView(content);
        controller.windowFocusChanged(true);
        SdkTestSupport.initialize(app);
        // With true and the title "more", the handle sits on the right and the header reads MORE.
        AdJalrenoSDK.embedHiddenOfferwall(app, true, "more");
        assertTrue(SdkTestSupport.await(() -> AdSdkCore.instance.currentWrapper != null, 5000));
        SlidingPanel panel = AdSdkCore.instance.currentWrapper;
        // The panel wraps the app's content: the original FrameLayout is child 1 of the slide
        // view.
        assertSame(content, ((ViewGroup) panel.getSlideView()).getChildAt(1));
        assertEquals("handle on the right", RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) panel.getPeekImage().getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        ViewGroup header = (ViewGroup) ((ViewGroup) panel.getBackView()).getChildAt(0);
        assertEquals("MORE", ((TextView) header.getChildAt(0)).getText().toString());
        // A second embed in the same activity is refused, so the wrapper list stays at one.
        AdJalrenoSDK.embedHiddenOfferwall(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("refused", 1, AdSdkCore.instance.activityWrappers.size());

        int width = DisplayUtils.getScreenWidth(app);
        // A held drag from 5 px inside the right edge, 200 px leftward, opens the panel fully.
        drag(panel, width - 5, width - 205, false);
        assertTrue(AdJalrenoSDK.isHiddenOfferwallOpened());
        assertEquals(panel.getMaxOffset(), panel.currentOffset);
        // Back closes the open panel and is consumed, so the activity does not finish.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AdJalrenoSDK.isHiddenOfferwallOpened());
        assertFalse(app.isFinishing());
        // The panel can also be opened in code.
        AdJalrenoSDK.hiddenOfferwallSetState(true, false);
        assertTrue(AdJalrenoSDK.isHiddenOfferwallOpened());
    }

    /** A one-finger drag from fromX to toX near the panel's vertical centre: a fling, or held still before the lift. */
    static void drag(SlidingPanel panel, float fromX, float toX, boolean fling) {
        float y = panel.getCenterY();
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // A first 40 px move in the drag's direction comes before the jump to toX.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, fromX + Math.signum(toX - fromX) * 40, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, toX, y, 0));
        // For a non-fling a move at the same x 1.8 s later brings the velocity to zero; a fling
        // lifts only 10 ms after the last move.
        if (!fling)
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, toX, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, fling ? 210 : 2010, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets the settle animation finish, so currentOffset is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
