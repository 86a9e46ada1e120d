/*
 * Background job for one ImageRequest: it decodes the bitmap, caches it under its URL, then posts
 * an ImageFadeTask to the UI thread.
 */
package com.jalreno.ads;

import android.app.Activity;
import android.graphics.Bitmap;

class BitmapLoadTask implements Runnable {
    final ImageLoader loader;
    ImageRequest request;

    BitmapLoadTask(ImageLoader loader, ImageRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        // Checked before and after the decode, so an image view reused for another URL meanwhile
        // is not overwritten; the cached bitmap is kept either way.
        if (loader.isRequestStale(this.request)) {
            return;
        }

        Bitmap bitmap = loader.decodeBitmap(this.request.url, 70);
        loader.memoryCache.put(this.request.url, bitmap);
        if (loader.isRequestStale(this.request)) {
            return;
        }

        ImageFadeTask task = new ImageFadeTask(loader, bitmap, this.request);
        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) this.request.imageView.getContext();
        activity.runOnUiThread(task);
    }
}
