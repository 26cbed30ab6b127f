/*
 * Holds a direct, native-ordered byte buffer that GL fills with pixels, and converts its contents
 * into Android colour ints in screen order. copyTo flips the rows top to bottom and moves alpha
 * from last place to first.
 */
package com.renratro.android.obfuscated;

import android.graphics.Color;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Pixels read back from a GL texture: width x height RGBA bytes, rows from the bottom up, as
 * glReadPixels writes them.
 */
public class PixelBuffer {

    public final int width;
    public final int height;
    @NonNull
    public final ByteBuffer buffer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        // Four bytes per pixel, so a 2 x 3 buffer takes 24 bytes.
        this.buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    /**
     * Copies the pixels as ARGB colours into the array, top row first.
     *
     * @param pixels an array of at least width * height entries
     */
    public void copyTo(@NonNull int[] pixels) {
        for (int row = 0; row < height; row++) {
            // Flips the image vertically: with height 3, output row 0 comes from buffer row 2 and
            // output row 2 from buffer row 0.
            int sourceRow = height - 1 - row;
            for (int column = 0; column < width; column++) {
                int offset = (sourceRow * width + column) * 4;
                // Bytes sit in R, G, B, A order; & 0xFF turns the signed bytes into 0..255 before
                // Color.argb puts alpha first.
                pixels[row * width + column] = Color.argb(
                        buffer.get(offset + 3) & 0xFF,
                        buffer.get(offset) & 0xFF,
                        buffer.get(offset + 1) & 0xFF,
                        buffer.get(offset + 2) & 0xFF);
            }
        }
    }
}
