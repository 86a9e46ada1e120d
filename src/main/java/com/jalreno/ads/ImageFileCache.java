/*
 * Disk side of ImageLoader. It maps each URL to a file under the app's CachedImages data directory
 * and can empty that directory.
 */
package com.jalreno.ads;

import android.content.Context;

import java.io.File;

class ImageFileCache {
    final ImageLoader loader;
    private File cacheDir;

    ImageFileCache(ImageLoader imageLoader, Context context) {
        this.loader = imageLoader;
        // The directory is resolved once, at construction.
        this.cacheDir = Helpers.getDataDir(context, "CachedImages");
    }

    /**
     * The file name is the URL's hashCode, so two URLs with equal hashes share one file.
     */
    File getCacheFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    void clearCache() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null) {
            return;
        }
        // Only direct children are deleted. A failed delete is ignored and that file stays.
        for (File file : files) {
            file.delete();
        }
    }

}
