/*
 * Wraps a list adapter so that offer rows are mixed in among its rows. Display positions are split
 * into user rows and ad rows through adPositions: getCount adds adCount to the wrapped count, and
 * getItem, getView and getItemPosition subtract the ads placed before a position to reach the
 * wrapped row. A timer runs AdapterVisibilityTask every second, started at construction when ads
 * are enabled and restarted by refreshAds; offers loaded by loadOffers pass through onOffersLoaded
 * to the main handler. The static fields hold colors and ad-unit values shared by all instances.
 */
package com.jalreno.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;

public class OfferwallAdapter extends BaseAdapter {
    /**
     * Colors are ARGB ints shared by every instance; the setters below replace them only with
     * strings that pass Utils.validateHexColor.
     */
    static int headerBackgroundTopColor = 0xFF616261;
    static int headerBackgroundBottomColor = 0xFF131313;
    static int headerTitleColor = 0xFFFFFFFF;
    static int headerCloseButtonColor = 0xFFFFFFFF;
    /**
     * Left at 0 until setBackgroundColor gets a valid color.
     */
    static int backgroundColor;
    static int titleColor = Color.parseColor("#252525");
    static int descriptionColor = Color.parseColor("#888888");
    static int handleColor = 0xFFCCCCCC;
    static int handleArrowColor = 0xFFFFFFFF;
    /**
     * The four ad-unit values start at -1 and are replaced together through customizeAdUnits.
     */
    static int adUnitTop = -1;
    static int adUnitLeft = -1;
    static int adUnitRight = -1;
    static int adUnitBottom = -1;

    // ------------------------------------------------
    // Instance fields
    private BaseAdapter wrappedAdapter;
    AbsListView listView;
    OfferwallListAdapter adAdapter;
    /**
     * Number of ad rows currently mixed in; getCount adds it to the wrapped count, and
     * computeAdPositions places that many rows.
     */
    int adCount;
    /**
     * Wrapped count cached at construction and refreshed in notifyDataSetChanged; getAdCount and
     * computeAdPositions read it rather than the live count.
     */
    private int originalCount;
    Timer refreshTimer;
    /**
     * Ascending display positions of ad rows, filled by computeAdPositions; an ad row's index here
     * is also its index in adAdapter.
     */
    private ArrayList adPositions;
    boolean loadRequested;
    /**
     * Upper bound for getAdCount, set to 10 in the constructor.
     */
    int maxAds;
    private Context appContext;
    /**
     * One ad is planned per 8 wrapped rows.
     */
    private static final int maxSpan = 8;

    private OfferwallAdapter(Context context, final BaseAdapter wrappedAdapter, final AbsListView listView) {
        // Only the application context is kept, for startRefreshTimer and loadOffers; adAdapter
        // gets the given context.
        this.appContext = context.getApplicationContext();
        this.wrappedAdapter = wrappedAdapter;
        this.listView = listView;
        this.loadRequested = false;
        this.maxAds = 10;

        listView.addOnAttachStateChangeListener(new AdapterAttachListener(this));

        originalCount = wrappedAdapter.getCount();
        adCount = 0;

        adPositions = new ArrayList();

        adAdapter = new OfferwallListAdapter(context, new ArrayList(), true);

        // With ads disabled the timer is not started and an OfferwallRefreshTask runs
        // asynchronously instead.
        if (Helpers.isAdsEnabled()) {
            startRefreshTimer();
        } else {
            Helpers.runAsync(new OfferwallRefreshTask(this));
        }
    }

    /**
     * Does nothing when offerwalls are unavailable. Otherwise any running timer is stopped first
     * so two never run at once, and the new one runs AdapterVisibilityTask at once and then every
     * 1000 ms.
     */
    final void startRefreshTimer() {
        if (!AdJalrenoSDK.areOfferwallsAvailable()) {
            Helpers.log(Log.DEBUG, "Offerwall is disabled");
            return;
        }

        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        Helpers.stopTimer(refreshTimer);
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new AdapterVisibilityTask(this, pm), 0, 1000);
    }

    /**
     * Sets loadRequested, then reuses the cached offers when their count matches getAdCount, and
     * otherwise requests that many, with AdapterOffersListener getting the reply. Example: 20 rows
     * give 2 ads, so a cached array of 2 offers is reused and one of 3 is not.
     */
    final void loadOffers() {
        loadRequested = true;
        JSONArray settings = AdSdkCore.initializedInstance.offers;
        if (settings != null && settings.length() == getAdCount()) {
            onOffersLoaded(AdSdkCore.initializedInstance.offers);
            return;
        }
        OfferwallView.requestOffers(
                appContext,
                getAdCount(),
                new AdapterOffersListener(this));
    }

    /**
     * Parsing happens on the calling thread; only the refresh, done by AdapterRefreshTask, is
     * posted to the SDK's handler.
     */
    void onOffersLoaded(JSONArray offers) {
        ArrayList items = OfferwallView.parseOffers(offers);
        AdSdkCore.instance.handler.post(new AdapterRefreshTask(this, items));
    }

    /**
     * Calls the base method directly rather than this class's override, so the cached count and ad
     * positions stay as they are and rows animate in.
     */
    final void refreshLayout() {
        adAdapter.setAnimateIn(true);
        super.notifyDataSetChanged();
        listView.requestLayout();
    }

    public static void customizeAdUnits(int top, int left, int right, int bottom) {
        adUnitTop = top;
        adUnitLeft = left;
        adUnitRight = right;
        adUnitBottom = bottom;
    }

    /**
     * One ad per 8 wrapped rows, at least 1 and at most maxAds. Example: 5 rows give 0, raised to
     * 1; 20 give 2; 100 give 12, cut to 10.
     */
    final int getAdCount() {
        int count = originalCount / maxSpan;
        if (count == 0) {
            count = 1;
        }
        // Validate limits
        if (count > maxAds) {
            count = maxAds;
        }
        return count;
    }

    /**
     * Counts ad positions below the given display position, which is the shift between display and
     * wrapped positions.
     */
    private int countAdsBefore(int position) {
        int adsBefore = 0;
        for (int i = 0; i < adPositions.size(); i++) {
            int adPosition = (Integer) adPositions.get(i);
            if (adPosition < position) {
                adsBefore++;
            }
        }
        return adsBefore;
    }

    /**
     * Spreads adCount ad rows evenly: stepSize is the wrapped count divided by adCount plus one,
     * and each later slot moves by stepSize plus 1 to step over the ad row before it. Example: 20
     * rows and 2 ads give stepSize 6 and positions 6 and 13, so 22 rows show with 6 wrapped rows
     * before the first ad and 6 between the ads.
     */
    final void computeAdPositions() {
        adPositions.clear();
        int stepSize = originalCount / (adCount + 1);
        int position = stepSize;
        for (int i = 0; i < adCount; i++) {
            adPositions.add(position);
            position += stepSize + 1;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Changes to the wrapped data come through here: row animation is turned off, the new
        // wrapped count is taken, then ads are laid out again and the offer cache is checked.
        this.adAdapter.setAnimateIn(false);
        super.notifyDataSetChanged();
        this.originalCount = this.wrappedAdapter.getCount();
        refreshAds();
    }

    /**
     * Positions are recomputed with the current adCount. When the cached offers already match the
     * new target nothing more happens; otherwise the cache is cleared and, with ads enabled, the
     * timer restarts. Example: going from 20 to 40 rows moves the target from 2 to 5, so 2 cached
     * offers are dropped.
     */
    private void refreshAds() {
        computeAdPositions();
        int target = getAdCount();
        JSONArray settings = AdSdkCore.instance.offers;
        if (settings != null) {
            if (target == settings.length()) {
                return;
            }
            AdSdkCore.instance.offers = null;
        }

        if (Helpers.isAdsEnabled()) {
            startRefreshTimer();
        }
    }

    public static OfferwallAdapter wrapListAdapter(Context context, BaseAdapter wrappedAdapter, AbsListView listView) {
        // The SDK must be initialized first; otherwise a RuntimeException is thrown and no adapter
        // is built.
        if (AdSdkCore.instance == null) {
            throw new RuntimeException("AdJalreno SDK must be initialized before using the 'wrapListAdapter' method!");
        }
        return new OfferwallAdapter(context, wrappedAdapter, listView);
    }

    public static void setHeaderBackgroundColors(String topColor, String bottomColor) {
        applyColor(1, topColor);
        applyColor(2, bottomColor);
    }

    public static void setHeaderTitleColor(String color) {
        applyColor(3, color);
    }

    public static void setHeaderCloseButtonColor(String color) {
        applyColor(4, color);
    }

    public static void setBackgroundColor(String color) {
        applyColor(5, color);
    }

    public static void setTitleColor(String color) {
        applyColor(6, color);
    }

    public static void setDescriptionColor(String color) {
        applyColor(7, color);
    }

    public static void setHandleColor(String handleColor, String arrowColor) {
        applyColor(8, handleColor);
        applyColor(9, arrowColor);
    }

    /**
     * Maps property numbers 1 to 9 to one static color each. An invalid string leaves the color
     * unchanged and logs an error naming the property; a number outside 1 to 9 changes nothing and
     * logs nothing.
     */
    private static void applyColor(int property, String color) {
        if (Utils.validateHexColor(color)) {
            int colorInt = Color.parseColor(color);
            switch (property) {
                case 1:
                    headerBackgroundTopColor = colorInt;
                    break;
                case 2:
                    headerBackgroundBottomColor = colorInt;
                    break;
                case 3:
                    headerTitleColor = colorInt;
                    break;
                case 4:
                    headerCloseButtonColor = colorInt;
                    break;
                case 5:
                    backgroundColor = colorInt;
                    break;
                case 6:
                    titleColor = colorInt;
                    break;
                case 7:
                    descriptionColor = colorInt;
                    break;
                case 8:
                    handleColor = colorInt;
                    break;
                case 9:
                    handleArrowColor = colorInt;
                    break;
            }
        } else {
            String arg = null;
            switch (property) {
                case 1:
                    arg = "HeaderBackgroundTopColor";
                    break;
                case 2:
                    arg = "HeaderBackgroundBottomColor";
                    break;
                case 3:
                    arg = "HeaderTitleColor";
                    break;
                case 4:
                    arg = "HeaderCloseButtonColor";
                    break;
                case 5:
                    arg = "BackgroundColor";
                    break;
                case 6:
                    arg = "TitleColor";
                    break;
                case 7:
                    arg = "DescriptionColor";
                    break;
                case 8:
                    arg = "HandleColor";
                    break;
                case 9:
                    arg = "HandleArrowColor";
                    break;
            }
            if (arg != null) {
                Helpers.log(Log.ERROR, arg + " color is not valid");
            }
        }
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount() + adCount;
    }

    @Override
    public Object getItem(int position) {
        // Ad rows have no item and give null; other positions are shifted back by the ads before
        // them. Example with ads at 6 and 13: position 14 has 2 ads before it and maps to wrapped
        // item 12.
        if (!adPositions.contains(position)) {
            int adsBefore = countAdsBefore(position);
            int originalPosition = position - adsBefore;
            return wrappedAdapter.getItem(originalPosition);
        }
        return null;
    }

    public int getOriginalCount() {
        return wrappedAdapter.getCount();
    }

    /**
     * Takes a wrapped position directly, with no ad shift.
     */
    public Object getUserItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    public int getItemPosition(int position) {
        // There is no ad-row check: with an ad at 6, position 6 gives 6, the wrapped row shown
        // just after that ad.
        return position - countAdsBefore(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are display positions, so a wrapped row's id moves when an ad is placed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adPositions.contains(position)) {
            // The ad row's index in adPositions selects the offer, so the first ad slot shows
            // offer 0; neither adapter gets the convertView, both receive null.
            return adAdapter.getView(adPositions.indexOf(position), null, parent);
        }
        int adsBefore = countAdsBefore(position);
        int originalPosition = position - adsBefore;
        return wrappedAdapter.getView(originalPosition, null, parent);
    }

}
