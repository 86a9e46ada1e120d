/*
 * Runnable that lets VideoDownloader.downloadAsync run a blocking download on a new thread,
 * holding the arguments until run passes them to download.
 */
package com.jalreno.ads;

import android.content.Context;

class DownloadRunnable implements Runnable {
    final Context context;
    final String url;
    final String fileName;
    final VideoDownloader downloader;
    final DownloadListener listener;

    DownloadRunnable(VideoDownloader downloader, Context context, String url, String fileName, DownloadListener listener) {
        this.downloader = downloader;
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Listener callbacks therefore arrive on this worker thread, not the UI thread.
        downloader.download(context, url, fileName, listener);
    }
}
