/*
 * Video interstitial ad built on BaseWebAd; it is ready only when its video file has downloaded
 * and its web page has finished loading. request checks cache space and any running download, then
 * starts a Timer that runs NetworkCheckTask every second if not ready. requestVideo posts the
 * server request with a VideoResponseHandler, and startDownload fetches the file with a fresh
 * VideoDownloader. notifyIfReady calls onReady once and drops the listener, while cancel and
 * onLoadAborted stop the timer and clear state.
 */
package com.jalreno.ads;

import android.content.Context;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

class VideoInterstitial extends BaseWebAd {
    IVideoStateEvents listener;
    String videoPath;
    String url;
    /**
     * One half of the readiness test; BaseWebAd's ready flag is the other.
     */
    boolean downloaded;
    /**
     * Polls for the network before a request (NetworkCheckTask).
     */
    Timer refreshTimer;

    private boolean hidden = false;
    /**
     * In persistent mode the next video is requested after each show.
     */
    private boolean persistentMode = false;
    private VideoDownloader downloader;
    /**
     * Read by request to refuse a second download while one is under way.
     */
    volatile boolean downloading = false;

    VideoInterstitial() {
        super("V");
    }

    @Override
    boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returns true without further action; AdWebChromeClient has already confirmed the alert.
        return true;
    }

    @Override
    void onLoadFinished() {
        ready = true;
        notifyIfReady();
    }

    @Override
    boolean isReady() {
        return downloaded && ready;
    }

    void startDownload(Context context, String videoUrl, String fileName, IVideoStateEvents listener) {
        downloading = true;
        // A new downloader each time, because VideoDownloader keeps its byte count and stop flag
        // per instance.
        downloader = new VideoDownloader();
        downloader.downloadAsync(context, videoUrl, fileName, new VideoDownloadListener(this, listener));
    }

    void cancel() {
        Helpers.stopTimer(refreshTimer);

        // A finished, idle download keeps its file and only loses page readiness; otherwise any
        // running download is stopped and all state is reset.
        if (!downloading && downloaded) {
            markNotReady();
        } else {
            if (downloader != null) {
                downloader.stop();
            }
            reset();
        }
        listener = null;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    boolean isPersistentMode() {
        return this.persistentMode;
    }

    void setPersistentMode(boolean persistentMode) {
        this.persistentMode = persistentMode;
    }

    final void requestVideo(Context context, IVideoStateEvents listener) {
        Log.i("AdJalreno SDK", "Request a video file...");
        this.listener = listener;
        // Readiness is cleared first, so isReady stays false until the new page loads.
        markNotReady();

        List<StringPair> params = new ArrayList<>();
        params.add(new StringPair("package", context.getPackageName()));
        Helpers.addRequestParams(context, params);
        StringPair[] array = params.toArray(new StringPair[params.size()]);
        // The call is asynchronous, and its answer goes to VideoResponseHandler along with this
        // listener.
        new HttpRequester().postAsync(context, AdSdkCore.getApiUrl() + "video/request/v", new VideoResponseHandler(this, listener, context), array);
    }

    final void reset() {
        url = "";
        downloaded = false;
        ready = false;
        downloading = false;
        videoPath = "";
        // With packageName null, AdWebViewClient's package comparison fails, so a click opens
        // externally until a new ad sets it.
        packageName = null;
    }

    final void notifyIfReady() {
        // Each half of readiness calls this when it completes; only the call after both are done
        // gets past this check.
        if (!downloaded || !ready) {
            return;
        }

        Log.i("AdJalreno SDK", "Video-interstitial is ready");

        // A hidden ad keeps its listener, so a later call after unhiding can still notify it.
        if (!hidden && listener != null) {
            listener.onReady();
            clearListener();
        }
    }

    /**
     * A failed request or download: the listener has already been told. All state is cleared, so
     * the next answer is downloaded again even for the same package.
     */
    void onLoadAborted() {
        Helpers.stopTimer(refreshTimer);
        reset();
        clearListener();
    }

    void markNotReady() {
        ready = false;
    }

    private void clearListener() {
        listener = null;
    }

    String getVideoPath() {
        return videoPath;
    }

    void request(Context context, IVideoStateEvents listener) {
        // Requires 25 MiB (26,214,400 bytes) of cache space before anything is requested.
        if (!Helpers.hasEnoughCacheSpace(context, 25 * 1024 * 1024)) {
            Helpers.log(Log.ERROR, "Not enough space to download a video file");
            return;
        }
        if (downloading) {
            Helpers.log(Log.DEBUG, "Video is already downloading...");
            return;
        }
        if (!isReady()) {
            // Any earlier timer is stopped first, so only one keeps polling; the new one fires at
            // once, then every 1000 ms.
            Helpers.stopTimer(refreshTimer);
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new NetworkCheckTask(this, context, listener), 0, 1000);
        } else {
            Helpers.log(Log.DEBUG, "Video is ready! There is no point to request a new one");
        }
    }
}
