package com.jalreno.ads;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

/**
 * Delivers a loaded bitmap to its view. Nothing happens if the view has since been reused for
 * another request.
 */
class ImageFadeTask implements Runnable {
    final ImageLoader loader;
    Bitmap bitmap;
    ImageRequest holder;

    ImageFadeTask(ImageLoader loader, Bitmap bitmap, ImageRequest holder) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (loader.isRequestStale(holder)) {
            return;
        }
        // A null bitmap shows the placeholder at once, without animation.
        if (bitmap != null) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(250);
            fadeOut.setFillAfter(true);
            holder.imageView.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new FadeInListener(this));
        } else {
            holder.imageView.setImageBitmap(loader.placeholder);
        }
    }
}
