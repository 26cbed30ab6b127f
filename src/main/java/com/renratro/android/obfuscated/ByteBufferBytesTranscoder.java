/*
 * Glide transcoder that turns a GifDrawable resource into a byte-array resource. It takes the
 * ByteBuffer the drawable was decoded from, so callers get the GIF's encoded bytes rather than
 * frames rendered again.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * Transcodes an {@link EncodedImage} into the bytes of its buffer and wraps them in a
 * {@link ByteArrayResource}.
 */
public class ByteBufferBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        GifDrawable drawable = toTranscode.get();
        // The buffer backing the drawable is turned into a byte[] by ByteBufferUtil.toBytes and
        // wrapped in a BytesResource.
        ByteBuffer buffer = drawable.getBuffer();

        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }
}
