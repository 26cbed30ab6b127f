/*
 * Glide ResourceDecoder that turns a File model into a Resource built around that same File,
 * ignoring the requested width, height and options.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileModelLoader2 implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(@NonNull File model, int width,
                                                                int height, @NonNull Options options) {
        return new FileDataSource(model);
    }

    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        return true;
    }
}
