/*
 * Gives Glide's DiskLruCacheFactory a cache folder inside the app's cache dir, named
 * image_manager_disk_cache by default. The size cap defaults to 262144000 bytes (250 MiB). The
 * folder is resolved only when the getter is called.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class ImageManagerDiskCache extends DiskLruCacheFactory {
    public ImageManagerDiskCache(final Context context) {
        this(context, "image_manager_disk_cache", 262144000L);
    }

    public ImageManagerDiskCache(final Context context, long diskCacheSize) {
        this(context, "image_manager_disk_cache", diskCacheSize);
    }

    public ImageManagerDiskCache(final Context context, final String cacheName, long diskCacheSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                File cacheDirectory = context.getCacheDir();
                if (cacheDirectory == null) {
                    // A missing cache dir yields null; a null cacheName puts the cache directly in
                    // the app's cache dir.
                    return null;
                }
                if (cacheName != null) {
                    return new File(cacheDirectory, cacheName);
                }
                return cacheDirectory;
            }
        }, diskCacheSize);
    }
}
