package com.jalreno.ads;

import android.app.Activity;

import java.util.concurrent.Callable;

/**
 * Defers embedding the offerwall behind a Callable, the form CallWhenOnlineTask accepts. Returns
 * null because the result type is Void.
 */
final class ShowAdTask implements Callable<Void> {
    final String placement;
    final Activity activity;
    final boolean fullscreen;

    ShowAdTask(Activity activity, String placement, boolean fullscreen) {
        this.activity = activity;
        this.placement = placement;
        this.fullscreen = fullscreen;
    }

    @Override
    public Void call() {
        AdJalrenoSDK.embedOfferwall(activity, placement, fullscreen);
        return null;
    }
}
