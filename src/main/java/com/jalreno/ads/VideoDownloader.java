/*
 * Downloads a file over HTTP GET into the SDK data directory and reports progress and outcome to a
 * DownloadListener. downloadAsync runs download on a new thread. stop clears a volatile flag that
 * the copy loop checks after each chunk; a stopped download then deletes its partial file and
 * reports onCancelled. Any exception reports onError instead. The byte count and flag live in the
 * instance and are never reset, so each download needs a fresh VideoDownloader.
 */
package com.jalreno.ads;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class VideoDownloader {
    /**
     * Set true on construction; stop makes it false, and nothing sets it true again.
     */
    private volatile boolean running;
    private int downloadedBytes;

    void downloadAsync(Context context, String url, String fileName, DownloadListener listener) {
        Thread thread = new Thread(new DownloadRunnable(this, context, url, fileName, listener));
        thread.start();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    final void download(Context context, String downloadUrl, String fileName, DownloadListener listener) {
        Helpers.log(Log.INFO, "Start downloading video...");

        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.connect();

            File file = new File(Helpers.getDataDir(context, null), fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            InputStream is = connection.getInputStream();
            int contentLength = connection.getContentLength();

            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 at end of stream, and a 0 would also end the loop.
            while ((len = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
                downloadedBytes += len;

                // Example: 1,000 of 4,000 bytes gives 25. contentLength is -1 when the server
                // sends no length, which makes the value negative.
                float percentage = (((float) downloadedBytes / contentLength) * 100);

                if (listener != null) {
                    listener.onProgress(contentLength, downloadedBytes, percentage);
                }

                // Checked after the chunk is written and reported, so stop takes effect at the
                // next chunk boundary.
                if (!running) {
                    break;
                }
            }

            is.close();
            connection.disconnect();
            fileOutputStream.close();

            // A flag that is still true means the loop ended at end of stream rather than by stop.
            if (running) {
                Helpers.log(Log.INFO, "Downloading of video is complete!");
                if (listener != null) {
                    listener.onComplete(file.getPath());
                }
            } else {
                Helpers.log(Log.ERROR, "Downloading of video is interrupted!");
                if (file.exists()) {
                    file.delete();
                }
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        } catch (Exception e) {
            // Only a non-empty message is logged; the listener gets the exception itself either
            // way.
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                Helpers.log(Log.ERROR, e.getMessage());
            }
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    VideoDownloader() {
        running = true;
        downloadedBytes = 0;
    }

    void stop() {
        running = false;
    }
}
