/*
 * Callbacks through which VideoDownloader reports a download's progress and outcome.
 */
package com.jalreno.ads;

interface DownloadListener {
    void onProgress(int contentLength, int downloadedBytes, float percentage);
    void onCancelled();
    void onComplete(String path);
    void onError(Throwable error);
}
