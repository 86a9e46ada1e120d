package com.jalreno.ads;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Defers embedding the offerwall behind a Callable, the form CallWhenOnlineTask accepts. Returns
 * null because the result type is Void.
 */
final class ShowAdTask implements Callable<Void> {
    final String title;
    final Activity activity;
    final boolean animated;

    ShowAdTask(Activity activity, String title, boolean animated) {
        this.activity = activity;
        this.title = title;
        this.animated = animated;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.embedOfferwall(activity, title, animated);
        return null;
    }
}
