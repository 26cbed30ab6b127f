/*
 * Sets the size of Glide's in-memory resource cache when Glide builds its instance. The size is
 * the larger of two values: Glide's own MemorySizeCalculator estimate, or a fixed share of the
 * process heap limit.
 */
package com.renratro.android.mediabackup.vault;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.renratro.android.obfuscated.SystemServiceProvider;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

public final class GlideModule extends AppGlideModule {

    public Logger log = LoggerFactory.getLogger(GlideModule.class);

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder glideBuilder) {
        MemorySizeCalculator.Builder builder = new MemorySizeCalculator.Builder(context);
        MemorySizeCalculator calculator = builder.build();
        int memCacheSize = calculator.getMemoryCacheSize();
        // Low-RAM devices get a smaller share, 1/8 of the heap limit instead of 1/6. For a limit
        // of 268435456 bytes, that is 33554432 or 44739242 bytes, with integer division dropping
        // the remainder.
        final int divisor = ((ActivityManager) SystemServiceProvider.getSystemService(context, Context.ACTIVITY_SERVICE)).isLowRamDevice() ? 8 : 6;
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / divisor;
        log.debug(String.format("[GlideModule] MemorySizeCalculator.getMemoryCacheSize: %s 1/%s of max memory size: %s",
                memCacheSize, divisor, maxMemory));

        // use the larger of the calculated size and the share of max memory
        if (maxMemory > memCacheSize) {
            memCacheSize = maxMemory;
        }

        glideBuilder.setMemoryCache(new LruResourceCache(memCacheSize));
    }
}
