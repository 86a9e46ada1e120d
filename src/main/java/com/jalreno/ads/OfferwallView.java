/*
 * The constructor binds an empty adapter and starts scheduleRefresh, whose timer task drives
 * loadOffers, the step that sets requested and sends the request. OffersResponseHandler reports on
 * the request thread through onResult or onError. Both set pendingItems and post this object to
 * the main thread, where run() swaps in the items and fades the preloader out. requested, timer
 * and pendingItems are touched from the timer thread, the request thread and the main thread.
 * createHeaderView wraps a non-clickable instance in the panel layout that the sliding and
 * full-screen offerwalls use.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Fills a ListView with offers: the app's own list (AdJalrenoSDK.showOfferwall(ListView)) or the
 * list of the panel built by createHeaderView (hidden offerwall, full-screen offerwall). Offers are
 * requested once the list is visible, focused and the screen is on, checked every second.
 */
class OfferwallView implements JsonListener, Runnable, AdapterView.OnItemClickListener {
    /**
     * Offers requested for one list.
     */
    static final int OFFER_COUNT = 20;
    /**
     * View id that lets the list and the preloader be placed below the header in the
     * RelativeLayout.
     */
    private static final int HEADER_ID = 1;

    final Activity activity;
    final ListView listView;
    final OfferwallListAdapter adapter;
    /**
     * Set once offers are requested, and while the panel is detached: polling stops.
     */
    boolean requested;
    /**
     * The current poll timer, replaced on each scheduleRefresh.
     */
    Timer timer;
    /**
     * The preloader of the panel, null for the app's own list.
     */
    WebView webView;
    /**
     * Offers received on the request thread, shown by run() on the main thread; null after an
     * error.
     */
    private ArrayList pendingItems;

    OfferwallView(Activity activity, ListView listView, boolean clickable) {
        this.activity = activity;
        this.listView = listView;
        this.requested = false;
        // Clickable rows handle their own taps (and carry the badge); otherwise the list does.
        this.adapter = new OfferwallListAdapter(activity, new ArrayList(), clickable);
        listView.setAdapter(adapter);
        if (!clickable) {
            listView.setOnItemClickListener(this);
        }
        // Polling starts at construction, so every instance begins checking at once.
        scheduleRefresh();
    }

    /**
     * POSTs "offers" with package and count. The listener gets the JSON array of offers, or the
     * error, on the request thread.
     */
    static void requestOffers(Context context, int count, JsonListener listener) {
        // The request body holds package and count=20 for a normal list, plus the fields
        // withDefaultParams adds.
        new HttpRequester().postAsync(context, AdSdkCore.getApiUrl() + "offers", new OffersResponseHandler(listener),
                Helpers.withDefaultParams(context,
                        new StringPair("package", context.getPackageName()),
                        new StringPair("count", String.valueOf(count))));
    }

    /**
     * One HashMap row per offer with "package", "url", "icon", "title" and "desc", as
     * OfferwallListAdapter reads them. A missing icon is "" (no icon); a missing package or url is
     * null, and such a row is not tracked.
     */
    static ArrayList parseOffers(JSONArray offers) {
        ArrayList items = new ArrayList();
        for (int i = 0; i < offers.length(); i++) {
            // optJSONObject gives null for entries that are not objects; those are skipped, so the
            // result may be shorter than the array.
            JSONObject offer = offers.optJSONObject(i);
            if (offer == null) {
                continue;
            }
            HashMap item = new HashMap();
            // optString with a null fallback keeps a missing key as null rather than "".
            item.put("package", offer.optString("package", null));
            item.put("url", offer.optString("url", null));
            // optString without a fallback gives "" for a missing key.
            item.put("icon", offer.optString("icon"));
            item.put("title", offer.optString("title"));
            item.put("desc", offer.optString("desc"));
            items.add(item);
        }
        return items;
    }

    /**
     * Builds the offerwall panel: a header with the title (and a close button when closeAction is
     * set), the offer list and a preloader over it. side is 0 for a hidden offerwall on the left,
     * 1 on the right; there the sliding content keeps a 47 dp strip on screen
     * (SlidingPanel.getMaxOffset), which the panel leaves free. Any other side (the full-screen
     * offerwall) uses the whole width.
     */
    static View createHeaderView(Activity activity, String title, int side, View.OnClickListener closeAction) {
        ListView listView = new ListView(activity);
        // The panel's rows are not clickable, so taps go through onItemClick.
        OfferwallView offerwall = new OfferwallView(activity, listView, false);
        EmbeddedOfferwallLayout layout = new EmbeddedOfferwallLayout(offerwall, activity);
        layout.setBackgroundColor(OfferwallAdapter.backgroundColor);
        int strip = DisplayUtils.dpToPx(activity, 47);
        // Side 0 pads the right edge and side 1 the left, so the panel content clears the strip
        // that the sliding content keeps on screen there.
        if (side == 0) {
            layout.setPadding(0, 0, strip, 0);
        } else if (side == 1) {
            layout.setPadding(strip, 0, 0, 0);
        }

        RelativeLayout header = new RelativeLayout(activity);
        header.setId(HEADER_ID);
        header.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(48)));
        header.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{OfferwallAdapter.headerBackgroundTopColor, OfferwallAdapter.headerBackgroundBottomColor}));
        TextView titleView = new TextView(activity);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Room for the close button on both sides keeps the title centred.
        titleParams.leftMargin = Utils.dpToPx(48);
        titleParams.rightMargin = Utils.dpToPx(48);
        titleView.setLayoutParams(titleParams);
        titleView.setText(title);
        titleView.setTextColor(OfferwallAdapter.headerTitleColor);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(titleView);
        if (closeAction != null) {
            TextView closeButton = new TextView(activity);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(Utils.dpToPx(48), RelativeLayout.LayoutParams.MATCH_PARENT);
            // The 48 dp close button sits inside the title's 48 dp right margin, so the two never
            // overlap.
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(closeParams);
            closeButton.setText("\u2715");
            closeButton.setTextColor(OfferwallAdapter.headerCloseButtonColor);
            closeButton.setTextSize(22);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setContentDescription("Close");
            closeButton.setOnClickListener(closeAction);
            header.addView(closeButton);
        }
        // Later children draw on top, so the preloader, added last, covers the list until it
        // fades.
        layout.addView(header);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listParams.addRule(RelativeLayout.BELOW, HEADER_ID);
        listView.setLayoutParams(listParams);
        layout.addView(listView);

        // The preloader also sits below the header, so the title and the close button stay visible
        // and usable while loading.
        WebView preloader = Helpers.createPreloader(activity, "70px", 1.0f);
        ((RelativeLayout.LayoutParams) preloader.getLayoutParams()).addRule(RelativeLayout.BELOW, HEADER_ID);
        layout.addView(preloader);
        // Kept so run() can fade it out once offers or an error arrive.
        offerwall.webView = preloader;
        // Faded in over 500 ms now; run() fades it out again over 500 ms.
        Helpers.fadeView(preloader, true, 500, 0, null);
        return layout;
    }

    /**
     * Any earlier poll is stopped first, so one poll runs per offerwall. The first check runs at
     * once, then every 1000 ms.
     */
    void scheduleRefresh() {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The old timer is stopped before the field is replaced; a lost reference would leave its
        // thread polling.
        Helpers.stopTimer(timer);
        timer = new Timer();
        // Each java.util.Timer owns one background thread, so the check runs off the main thread.
        timer.scheduleAtFixedRate(new OfferwallVisibilityTask(this, pm), 0, 1000);
    }

    final void loadOffers() {
        // Set before sending, so a later poll tick sends no second request.
        requested = true;
        requestOffers(activity.getApplicationContext(), OFFER_COUNT, this);
    }

    @Override
    public void onResult(JSONArray offers) {
        // Parsed on the request thread, so the main thread only swaps in a ready list.
        pendingItems = parseOffers(offers);
        // runOnUiThread runs this at once when already on the main thread and posts it otherwise.
        activity.runOnUiThread(this);
    }

    @Override
    public void onError(String message) {
        // The list stays as it is; only the preloader goes.
        Helpers.log(Log.ERROR, message);
        // Null tells run() to keep the current items.
        pendingItems = null;
        activity.runOnUiThread(this);
    }

    /**
     * On the main thread: shows the received offers and fades the preloader out.
     */
    @Override
    public void run() {
        if (pendingItems != null) {
            adapter.setItems(pendingItems);
            // notifyDataSetChanged makes the list rebind its rows from the new items.
            adapter.notifyDataSetChanged();
        }
        // Runs after both success and error; for the app's own list webView is null, and null is
        // what fadeView gets.
        Helpers.fadeView(webView, false, 500, 0, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Used only when rows are not clickable; position indexes the adapter's current items.
        OfferwallListAdapter.animateItemIn(activity, view, (HashMap) adapter.getItem(position));
    }
}
