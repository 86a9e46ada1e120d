/*
 * In-memory URL-to-bitmap map for ImageLoader, checked before the disk or the network. Entries are
 * added only by put and removed only all at once by clear.
 */
package com.jalreno.ads;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps are held through soft references, so the garbage collector can drop them under memory
 * pressure.
 */
class ImageMemoryCache {
    final ImageLoader loader;
    private Map cache;

    ImageMemoryCache(ImageLoader loader) {
        this.loader = loader;
        // Synchronized because loader threads put entries while other threads read them.
        cache = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Returns null both for an unknown URL and for an entry whose bitmap has been collected.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (cache.containsKey(url)) {
            SoftReference reference = (SoftReference) cache.get(url);
            // An entry whose bitmap was collected stays in the map; it is not removed here.
            bitmap = (Bitmap) reference.get();
        }

        return bitmap;
    }

    void clear() {
        cache.clear();
    }

    void put(String url, Bitmap bitmap) {
        // A repeated URL replaces its earlier reference.
        cache.put(url, new SoftReference(bitmap));
    }
}
