/*
 * An icon is looked up in memory, then on disk, then on the network. loadImage checks memoryCache
 * on the calling thread; on a miss it queues a BitmapLoadTask on the shared pool. decodeBitmap
 * covers the disk and network steps. isRequestStale lets a finished load tell whether its view
 * still wants that URL. The imageViews map holds the latest URL per view and is the only state
 * that ties a request to its view.
 */
package com.jalreno.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads offer icons into image views off the main thread, through a memory cache (memoryCache) and
 * a file cache ("CachedImages"). Each view remembers the last URL asked for it, so a reused row
 * never shows an older icon.
 */
class ImageLoader {
    final ImageFileCache fileCache;
    final ImageMemoryCache memoryCache;
    /**
     * Shown while an icon loads, for rows without an icon and when loading fails.
     */
    final Bitmap placeholder;
    /**
     * Keys are image views and values their last requested URL. Weak keys let views that are gone
     * be collected, and the synchronized wrapper serializes each get and put across threads.
     */
    private final Map imageViews = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Shared by every loader, so opening more offer lists starts no more threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    ImageLoader(Context context) {
        fileCache = new ImageFileCache(this, context);
        memoryCache = new ImageMemoryCache(this);
        // A single light-grey pixel, built once per loader.
        placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(Color.LTGRAY);
    }

    /**
     * A null URL shows the placeholder. A bitmap in memory is shown at once; otherwise the
     * placeholder is shown and a BitmapLoadTask fetches the icon.
     */
    void loadImage(String url, ImageView imageView) {
        // Recorded first, even for null, so any load still in flight for this view becomes stale
        // at once.
        imageViews.put(imageView, url);
        if (url == null) {
            imageView.setImageBitmap(placeholder);
            return;
        }
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder covers a reused row's old icon until the new one arrives.
        imageView.setImageBitmap(placeholder);
        executor.submit(new BitmapLoadTask(this, new ImageRequest(this, url, imageView)));
    }

    /**
     * True when the request's view has since been asked for another URL (or none).
     */
    boolean isRequestStale(ImageRequest request) {
        String url = (String) imageViews.get(request.imageView);
        // Example: a row asks for A, is reused and asks for B; when A finishes, the map holds B,
        // so A is stale. A view missing from the map also counts as stale.
        return url == null || !url.equals(request.url);
    }

    /**
     * Decodes the cached file, downloading it first when it is not cached yet. The bitmap is
     * sampled down toward maxDimension. Null on any failure.
     */
    Bitmap decodeBitmap(String url, int maxDimension) {
        File file = fileCache.getCacheFile(url);
        // A null here is treated as a cache miss and leads to a download that writes the same
        // hashed file.
        Bitmap bitmap = Helpers.decodeSampledBitmap(file, maxDimension);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 30 s limits on connecting and reading keep a stalled server from blocking the
            // calling thread indefinitely.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Helpers.copyStream(is, os);
            os.close();
            is.close();
            connection.disconnect();
            // The download is decoded from the file just written, so the same sampling applies to
            // fresh downloads.
            return Helpers.decodeSampledBitmap(file, maxDimension);
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an I/O error, is logged and reported as
            // null.
            Helpers.log(Log.ERROR, "Cannot load the image " + url + ": " + e.getMessage());
            return null;
        }
    }
}
