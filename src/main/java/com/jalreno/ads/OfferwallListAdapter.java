/*
 * ListView adapter over HashMap offer items read by the keys "icon", "title", "desc", "package"
 * and "url". getView uses an inflated custom row when all four OfferwallAdapter resource ids are
 * set (not -1), otherwise a row built in code. Both reuse convertView and fill rows through
 * bindView. A clickable adapter adds a badge to new rows and a click listener to every row, and a
 * non-clickable one starts with fade-in. animateItemIn and onItemClicked are gated by
 * AdSdkCore.redirectAllowed, which a tracked click clears.
 */
package com.jalreno.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class OfferwallListAdapter extends BaseAdapter {

    Context context;
    /**
     * When true, each bound row starts transparent and is faded in; it starts as !clickable, and
     * setAnimateIn can change it.
     */
    boolean animateIn;
    private boolean clickable;
    ImageLoader imageLoader;
    /**
     * Decides whether newly created rows get the banner badge, while clickable decides whether
     * bound rows get a click listener.
     */
    private boolean clickableInitial;
    private ArrayList items;
    /**
     * Computed once at construction, so later changes to the OfferwallAdapter ids do not switch
     * this adapter's layout.
     */
    private boolean useCustomLayout;

    OfferwallListAdapter(Context context, ArrayList items) {
        this(context, items, false);
    }

    OfferwallListAdapter(Context context, ArrayList items, boolean clickable) {
        this.context = context;
        this.items = items;
        this.clickable = clickable;
        this.clickableInitial = clickable;
        setAnimateIn(!clickable);
        imageLoader = new ImageLoader(context);
        useCustomLayout = OfferwallAdapter.adUnitTop != -1 && OfferwallAdapter.adUnitLeft != -1 && OfferwallAdapter.adUnitRight != -1
                && OfferwallAdapter.adUnitBottom != -1;
    }

    /**
     * adUnitTop is inflated as the row layout. adUnitLeft, adUnitRight and adUnitBottom serve as
     * the view ids of icon, title and description.
     */
    private View getCustomView(int index, View cView, ViewGroup parent) {
        View view = cView;
        if (cView == null) {
            view = LayoutInflater.from(context).inflate(OfferwallAdapter.adUnitTop, null);
            if (clickableInitial) {
                ViewGroup viewGroup = (ViewGroup) view;
                int color = Helpers.getBackgroundColor(viewGroup);
                ViewGroup bannerParent = viewGroup;
                // A background color of 0 on the row falls back to the parent's color and
                // image-background check. A dark color picks the white logotype, and a row over an
                // image gets color 0.
                if (color == 0) {
                    bannerParent = parent;
                    color = Helpers.getBackgroundColor(parent);
                }
                boolean whiteLogotype = Helpers.isDarkColor(color);
                boolean imageBackground = Helpers.hasImageBackground(bannerParent);
                Helpers.addBannerBadge(context, viewGroup, false, whiteLogotype, (!imageBackground) ? color : 0, 40, 10, 0, 0, 0, 0, 0, 0);
            }
        }
        bindView(view, index, OfferwallAdapter.adUnitLeft, OfferwallAdapter.adUnitRight, OfferwallAdapter.adUnitBottom);
        return view;
    }

    // animate offerwall element blinking on click
    static void animateItemIn(Context context, View view, HashMap item) {
        if (!AdSdkCore.redirectAllowed)
            return;
        // Dims to 0.75 alpha and 0.9 scale over 100 ms; ItemFadeInRunnable then restores both and
        // continues to ItemClickTask.
        view.animate().alpha(0.75f).scaleX(0.9f).scaleY(0.9f)
                .setDuration(100).withEndAction(new ItemFadeInRunnable(view, context, item)).start();
    }

    // track a click on an offerwall item
    static void onItemClicked(Context context, HashMap item) {
        if (!AdSdkCore.redirectAllowed)
            return;
        // Both the redirect flag and network availability must hold.
        if(!Utils.isNetworkAvailable(AdJalrenoSDK.getActivity()))
            return;
        String id = (String) item.get("package");
        String url = (String) item.get("url");
        // Only items with both "package" and "url" are tracked, with source "O". redirectAllowed
        // is then cleared, so further clicks do nothing until it is set again; incomplete items
        // leave it set.
        if (id != null && url != null) {
            AdSdkCore.trackInstall(context, "O", id, url);
            AdSdkCore.redirectAllowed = false;
        }
    }

    private void bindView(View view, int index, int idIcon, int idTitle, int idDesc) {
        ImageView imageView = (ImageView) view.findViewById(idIcon);
        TextView textViewTitle = (TextView) view.findViewById(idTitle);
        TextView textViewDesc = (TextView) view.findViewById(idDesc);
        HashMap item = (HashMap) items.get(index);
        // Every item must carry an "icon" string; an empty one is passed to the loader as null.
        String iconUrl = ((String) item.get("icon")).isEmpty() ? null : (String) item.get("icon");
        imageLoader.loadImage(iconUrl, imageView);
        textViewTitle.setText((CharSequence) item.get("title"));
        textViewDesc.setText((CharSequence) item.get("desc"));
        if (textViewDesc instanceof AutoSizeTextView)
            ((AutoSizeTextView) textViewDesc).resizeToFit();
        if (clickable)
            setClickAction(view, item);
        // The row starts invisible and is faded in through AdSdkCore.instance.handler, which must be
        // non-null here.
        if (animateIn) {
            view.setAlpha(0.0f);
            // AdSdkCore.instance and its handler must be non-null here.
            AdSdkCore.instance.handler.post(new FadeInRunnable(this, view));
        }
    }

    private void setClickAction(View view, HashMap item) {
        view.setOnClickListener(new ItemClickListener(this, item));
    }

    @SuppressLint("ResourceType")
    private View getDefaultView(int index, View cView, ViewGroup parent) {
        View view = cView;
        if (cView == null) {
            // create default layout
            int margin;
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setBackgroundColor(Color.TRANSPARENT);
            margin = Utils.dpToPx(5);
            layout.setPadding(margin, margin, margin, margin);
            LinearLayout frame = new LinearLayout(context);
            // The fixed ids 1 to 4 tie the RelativeLayout rules together (title right of frame 1,
            // description below title 3), and bindView reads icon 2, title 3 and description 4.
            frame.setId(1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.rightMargin = Utils.dpToPx(5);
            frame.setLayoutParams(layoutParams);
            margin = Utils.dpToPx(3);
            frame.setPadding(margin, margin, margin, margin);
            frame.setBackgroundColor(Color.TRANSPARENT);
            ImageView imageView = new ImageView(context);
            imageView.setId(2);
            // The icon is fixed at 72 dp square, inside a frame padded by 3 dp.
            int iconSize = Utils.dpToPx(72);
            imageView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.getLayoutParams().height = iconSize;
            imageView.getLayoutParams().width = iconSize;
            frame.addView(imageView);
            TextView textView = new AutoSizeTextView(context);
            textView.setId(3);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(25));
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(OfferwallAdapter.titleColor);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            TextView textView2 = new AutoSizeTextView(context);
            textView2.setId(4);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(52));
            layoutParams.addRule(RelativeLayout.BELOW, 3);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
            textView2.setLayoutParams(layoutParams);
            textView2.setTextColor(OfferwallAdapter.descriptionColor);
            layout.addView(frame);
            layout.addView(textView);
            layout.addView(textView2);
            if (clickableInitial) {
                // Here the badge color comes straight from the list parent, because the code-built
                // row is transparent.
                int color = Helpers.getBackgroundColor(parent);
                boolean whiteLogotype = Helpers.isDarkColor(color);
                boolean imageBackground = Helpers.hasImageBackground(parent);
                Helpers.addBannerBadge(context, layout, false, whiteLogotype, (!imageBackground) ? color : 0, 40, 10, 0, 0, 0, 0, 0, 0);
            }
            view = layout;
        }
        bindView(view, index, 2, 3, 4);
        return view;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setAnimateIn(boolean flag) {
        animateIn = flag;
    }

    @Override
    public int getCount() {
        // items must be non-null; setItems replaces the list without notifying observers.
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position serves as the item id.
        return index;
    }

    @Override
    public View getView(int index, View cView, ViewGroup parent) {
        if (useCustomLayout)
            return getCustomView(index, cView, parent);
        return getDefaultView(index, cView, parent);
    }

}
