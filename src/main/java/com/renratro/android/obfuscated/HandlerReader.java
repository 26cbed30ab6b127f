/*
 * Parses the fields that follow the FullBox header, read in box order, and writeTo copies them
 * into video directory tags.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import java.io.IOException;

/**
 * The video media header box ("vmhd"): the graphics mode and the red, green and blue of the
 * colour it uses.
 */
public class HandlerReader extends FullBox {
    public int graphicsMode;
    public int[] opcolor;

    public HandlerReader(ByteReaderBase reader, InfoContext box) throws IOException {
        super(reader, box);
        graphicsMode = reader.readUInt16();
        // Java evaluates array initializers left to right, so the three values are read in red,
        // green, blue order. Together with the mode, that is 8 bytes after the FullBox header.
        opcolor = new int[]{reader.readUInt16(), reader.readUInt16(), reader.readUInt16()};
    }

    public void writeTo(Mp4VideoDirectory directory) {
        directory.setIntArray(Mp4VideoDirectory.TAG_OPCOLOR, opcolor);
        directory.setInt(Mp4VideoDirectory.TAG_GRAPHICS_MODE, graphicsMode);
    }
}
