/*
 * Shadows MediaCodec.getImage so that an encoder fed with YUV planes gets an input Image over the
 * codec's own buffer. The width and height come from the codec's input format, and the buffer is
 * cut into three plane views. YuvImage and YuvPlane only report those views, with a fixed format
 * and strides. Nothing is copied: writes through a plane land in the codec's buffer.
 */
package com.renratro.android.mediabackup.vault;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Robolectric's MediaCodec runs the buffers through a codec the test registers (ShadowMediaCodec.addEncoder), but
 * has no input Image, which a video encoder fed with YUV planes asks for. This shadow plays the device's part: the
 * input Image of a buffer is its I420 layout (the Y plane, then the U and V planes at a quarter of its size) for
 * the width and height the codec was configured with. Use with @Config(shadows = ShadowEncoderImage.class).
 */
@Implements(MediaCodec.class)
public class ShadowEncoderImage extends ShadowMediaCodec {

    @Implementation
    protected Image getImage(boolean input, int index) {
        // The size is read from the input format, so this serves only after the codec is
        // configured; the input flag goes straight to getBuffer.
        MediaFormat format = getInputFormat();
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        ByteBuffer buffer = getBuffer(input, index);
        // Worked example: 640×480 gives a luma size of 307200 and a chroma size of 76800 each. U
        // starts at offset 307200 and V at 384000, for 460800 bytes in all, which is 1.5 × width ×
        // height. Odd sizes round down through integer division.
        int lumaSize = width * height;
        int chromaSize = lumaSize / 4;
        return new YuvImage(width, height, new Image.Plane[]{
                new YuvPlane(slice(buffer, 0, lumaSize), width),
                new YuvPlane(slice(buffer, lumaSize, chromaSize), width / 2),
                new YuvPlane(slice(buffer, lumaSize + chromaSize, chromaSize), width / 2)});
    }

    private static ByteBuffer slice(ByteBuffer buffer, int offset, int size) {
        // duplicate and clear reset position and limit on a copy, so the codec's buffer keeps its
        // own. slice then starts the view at index 0 of the plane. A buffer shorter than offset +
        // size makes limit throw.
        ByteBuffer view = buffer.duplicate();
        view.clear();
        view.position(offset);
        view.limit(offset + size);
        return view.slice();
    }

    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        YuvImage(int width, int height, Plane[] planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        @Override
        public int getFormat() {
            // Always YUV_420_888, with the planes fixed in the order Y, U, V.
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // There is no timestamp, transform or scaling mode; all three report 0.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        YuvPlane(ByteBuffer buffer, int rowStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            // A pixel stride of 1 means each plane is packed, with U and V held separately rather
            // than interleaved, as I420 lays them out.
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
