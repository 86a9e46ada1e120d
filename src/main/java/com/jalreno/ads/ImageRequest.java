/*
 * Pairs an image URL with the ImageView it should fill, for ImageLoader's load tasks.
 */
package com.jalreno.ads;

import android.widget.ImageView;

class ImageRequest {
    final ImageLoader loader;
    String url;
    ImageView imageView;

    ImageRequest(ImageLoader loader, String url, ImageView imageView) {
        this.loader = loader;
        this.url = url;
        this.imageView = imageView;
    }
}
