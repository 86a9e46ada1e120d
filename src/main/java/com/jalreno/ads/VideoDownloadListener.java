/*
 * Reports a video download back to its VideoInterstitial through the path, downloaded and
 * downloading fields. Completion records the file path and calls notifyIfReady; cancellation and
 * errors clear the path, tell the optional events listener, then call onLoadAborted. Progress is
 * only logged.
 */
package com.jalreno.ads;

import android.util.Log;

class VideoDownloadListener implements DownloadListener {
    final VideoInterstitial parent;
    final IVideoStateEvents events;
    int mLastPercent;

    VideoDownloadListener(VideoInterstitial parent, IVideoStateEvents eventsListener) {
        this.parent = parent;
        this.events = eventsListener;
        mLastPercent = 0;
    }

    @Override
    public void onCancelled() {
        parent.videoPath = "";
        parent.downloaded = false;
        parent.downloading = false;
        if (events != null) {
            events.onInterrupted();
        }
        parent.onLoadAborted();
    }

    @Override
    public void onProgress(int totalKB, int downloadedKB, float progress) {
        int percent = (int) progress;
        // Progress is cut to an int and logged only at multiples of 10 not already logged; 9.9,
        // 10.2, 10.8, 20.0 log at 10 and 20.
        if ((percent % 10 == 0) && (mLastPercent != percent)) {
            Helpers.log(Log.DEBUG, "Downloaded " + downloadedKB + "KB / " + totalKB + "KB (" + percent + "%)");
            mLastPercent = percent;
        }
    }

    @Override
    public void onComplete(String filePath) {
        parent.videoPath = filePath;
        parent.downloaded = true;
        parent.downloading = false;
        parent.notifyIfReady();
    }

    @Override
    public void onError(Throwable t) {
        parent.videoPath = "";
        parent.downloaded = false;
        parent.downloading = false;
        if (events != null) {
            events.onFail(t.getMessage());
        }
        parent.onLoadAborted();
    }

}
