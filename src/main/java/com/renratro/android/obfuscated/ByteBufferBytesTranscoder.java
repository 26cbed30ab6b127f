package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Transcodes an {@link EncodedImage} into the bytes of its buffer and wraps them in a
 * {@link ByteArrayResource}.
 */
public class ByteBufferBytesTranscoder implements Transcoder<EncodedImage, byte[]> {

    @Nullable
    @Override
    public ResourceHandle<byte[]> transcode(@NonNull ResourceHandle<EncodedImage> toTranscode, @NonNull DecodeOptions options) {
        EncodedImage drawable = toTranscode.get();
        ByteBuffer buffer = drawable.getBuffer();

        // The buffer contents are copied into a new byte array for the resource.
        return new ByteArrayResource(ByteBuffers.toBytes(buffer));
    }
}
