/*
 * Timer task that waits for a network connection: each run does nothing while offline, and the
 * first run that finds a network stops the video's refresh timer and posts a VideoRequestTask to
 * the UI thread, which needs the context to be an Activity.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.content.Context;

import java.util.TimerTask;

class NetworkCheckTask extends TimerTask {
    final VideoInterstitial videoAd;
    final Context context;
    final IVideoStateEvents eventsListener;

    NetworkCheckTask(VideoInterstitial videoAd, Context context, IVideoStateEvents events) {
        this.videoAd = videoAd;
        this.context = context;
        this.eventsListener = events;
    }

    @Override
    public void run() {
        if (!Utils.isNetworkAvailable(context)) {
            return;
        }
        Helpers.stopTimer(videoAd.refreshTimer);
        ((Activity) context).runOnUiThread(new VideoRequestTask(this));
    }
}
