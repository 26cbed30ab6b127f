/*
 * Adapts metadata-extractor's QuickTime media handler: each library callback becomes one of the
 * abstract process methods. Each method gets a fresh reader from bodyOf and a ReadContext built
 * from the atom, and the timing step also gets the library context wrapped in a HandlerContext.
 * AbstractInfoHandler uses bodyOf for its MP4 boxes as well.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.QuickTimeContext;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.QuickTimeMediaHandler;
import com.drew.metadata.mov.atoms.Atom;

import java.io.IOException;

/**
 * metadata-extractor's QuickTime media handler under the names the copied handlers in this package
 * implement: the library walks a track's atoms and hands the sample description, the media
 * information and the time-to-sample atoms to them, each with a reader over the atom's body.
 *
 * @param <T> The directory the handler fills.
 */
public abstract class AbstractMediaHandler<T extends QuickTimeDirectory> extends QuickTimeMediaHandler<T> {

    public AbstractMediaHandler(RandomAccessSource source, HandlerContext context) {
        super(source.metadata, context);
    }

    /**
     * The type of the media information atom this handler reads, such as "tcmi".
     */
    public abstract String getInformationType();

    public abstract void processDescription(ByteReaderBase reader, ReadContext readContext) throws IOException;

    public abstract void processInformation(ByteReaderBase reader, ReadContext readContext) throws IOException;

    public abstract void processTiming(ByteReaderBase reader, ReadContext readContext, HandlerContext handlerContext) throws IOException;

    @Override
    protected String getMediaInformation() {
        return getInformationType();
    }

    @Override
    protected void processSampleDescription(SequentialReader reader, Atom atom) throws IOException {
        // A new ReadContext is built for each call, so nothing from one atom carries over to the
        // next.
        processDescription(bodyOf(reader), new ReadContext(atom));
    }

    @Override
    protected void processMediaInformation(SequentialReader reader, Atom atom) throws IOException {
        processInformation(bodyOf(reader), new ReadContext(atom));
    }

    @Override
    protected void processTimeToSample(SequentialReader reader, Atom atom, QuickTimeContext context) throws IOException {
        processTiming(bodyOf(reader), new ReadContext(atom), new HandlerContext(context));
    }

    /**
     * A reader over the rest of the atom's body, in the library reader's byte order.
     */
    public static ByteReaderBase bodyOf(SequentialReader reader) throws IOException {
        // Reads every remaining byte, so the library reader is left at the end of the atom; with
        // 12 bytes available, the new reader holds those 12.
        ByteArrayReader body = new ByteArrayReader(reader.getBytes(reader.available()));
        // Copying the byte order makes multi-byte values read the same as the library reader would
        // read them.
        body.setBigEndian(reader.isMotorolaByteOrder());
        return body;
    }
}
