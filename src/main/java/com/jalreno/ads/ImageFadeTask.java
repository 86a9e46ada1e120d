/*
 * Puts a loaded bitmap into the view of an image request. Stale requests are dropped; a null
 * bitmap shows the loader's placeholder at once, and any other bitmap first fades the current
 * image out over 250 ms, after which FadeInListener sets the new bitmap and fades it in.
 */
package com.jalreno.ads;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

class ImageFadeTask implements Runnable {
    final ImageLoader loader;
    Bitmap bitmap;
    ImageRequest request;

    ImageFadeTask(ImageLoader loader, Bitmap bitmap, ImageRequest request) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.request = request;
    }

    @Override
    public void run() {
        if (loader.isRequestStale(request)) {
            return;
        }
        if (bitmap != null) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(250);
            fadeOut.setFillAfter(true);
            request.imageView.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new FadeInListener(this));
        } else {
            request.imageView.setImageBitmap(loader.placeholder);
        }
    }
}
