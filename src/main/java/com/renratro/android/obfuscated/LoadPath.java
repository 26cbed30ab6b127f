/*
 * Tries a fixed list of Glide DecodePaths in order for one data, resource and transcode type and
 * returns the first non-null resource. Exceptions from failing paths are collected in a list
 * borrowed from a shared pool. If no path succeeds, they are wrapped in one GlideException whose
 * message names the three types. load borrows and returns the list, and loadWithExceptionList does
 * the decoding.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.DecodeCallbackAccess;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadPath<Data, ResourceType, Transcode> {
    public final List<? extends DecodePath<Data, ResourceType, Transcode>> decodePaths;
    public final String failureMessage;
    public final Pools.Pool<List<Throwable>> exceptionListPool;

    public LoadPath(Class<Data> dataClass, Class<ResourceType> resourceClass, Class<Transcode> transcodeClass, List<DecodePath<Data, ResourceType, Transcode>> decodePaths, Pools.Pool<List<Throwable>> exceptionListPool) {
        this.exceptionListPool = exceptionListPool;
        Preconditions.checkNotNull(decodePaths);
        this.decodePaths = decodePaths;
        // Built once here so a failure needs no string work; e.g. InputStream, Bitmap and Drawable
        // give "Failed LoadPath{InputStream->Bitmap->Drawable}".
        StringBuilder sb = new StringBuilder();
        sb.append("Failed LoadPath{");
        sb.append(dataClass.getSimpleName());
        sb.append("->");
        sb.append(resourceClass.getSimpleName());
        sb.append("->");
        sb.append(transcodeClass.getSimpleName());
        sb.append("}");
        this.failureMessage = sb.toString();
    }

    public Resource<Transcode> load(DataRewinder<Data> fetcher, @NonNull Options options, int width, int height, DecodeCallbackAccess<ResourceType> decodeCallback) throws GlideException {
        // The pooled list goes back in finally even when decoding throws; a null from the pool
        // fails the precondition check.
        List<Throwable> throwables = this.exceptionListPool.acquire();
        Preconditions.checkNotNull(throwables);
        try {
            return loadWithExceptionList(fetcher, options, width, height, decodeCallback, throwables);
        } finally {
            this.exceptionListPool.release(throwables);
        }
    }

    public final Resource<Transcode> loadWithExceptionList(DataRewinder<Data> fetcher, @NonNull Options options, int width, int height, DecodeCallbackAccess<ResourceType> decodeCallback, List<Throwable> throwables) throws GlideException {
        int size = this.decodePaths.size();
        Resource<Transcode> result = null;
        for (int i = 0; i < size; i++) {
            DecodePath<Data, ResourceType, Transcode> path = this.decodePaths.get(i);
            try {
                // A path that returns null without throwing adds nothing to the list, and the loop
                // moves on to the next path.
                result = path.decode(fetcher, width, height, options, decodeCallback);
            } catch (GlideException e) {
                throwables.add(e);
            }
            if (result != null) {
                break;
            }
        }
        if (result != null) {
            return result;
        }
        // Copies the list because the pooled one is released and reused after load returns. An
        // empty decodePaths list lands here with no causes.
        throw new GlideException(this.failureMessage, new ArrayList(throwables));
    }

    @Override
    public String toString() {
        return "LoadPath{decodePaths=" + Arrays.toString(this.decodePaths.toArray()) + '}';
    }
}
