/*
 * Bridges metadata-extractor's QuickTime handler callbacks to ReadContext and HandlerContext
 * wrappers. Each callback wraps the library's Atom or QuickTimeContext in a new object and
 * forwards it to an abstract method. The directory the handler fills is a
 * QuickTimeMetadataDirectory, and subclasses decide which atoms are read or entered and what is
 * stored.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.quicktime.QuickTimeHandler;
import com.drew.metadata.mov.QuickTimeContext;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.metadata.QuickTimeMetadataDirectory;

import java.io.IOException;

/**
 * metadata-extractor's handler of a QuickTime metadata atom under the names the copied metadata
 * handler in this package implements: the library asks it which atoms it reads and which it
 * enters, and hands it each atom it reads. Values go to a QuickTime metadata directory.
 */
public abstract class MetadataAtomHandler extends BaseHandler2<QuickTimeDirectory> {

    public MetadataAtomHandler(ParseResult result) {
        super(result);
    }

    public abstract boolean isDataAtom(ReadContext readContext);

    public abstract boolean isMetadataAtom(ReadContext readContext);

    /**
     * Reads one atom; bytes is its body, or null for an atom that only contains others.
     *
     * @return the handler for the atoms that follow
     */
    public abstract BaseHandler2<?> parse(ReadContext readContext, byte[] bytes, HandlerContext handlerContext) throws IOException;

    public abstract void readData(byte[] data, ByteArrayReader bytes) throws IOException;

    public abstract void skipBody(ByteArrayReader bytes) throws IOException;

    @Override
    protected QuickTimeDirectory createDirectory() {
        return new QuickTimeMetadataDirectory();
    }

    @Override
    protected boolean shouldAcceptAtom(Atom atom) {
        // A new ReadContext is made on every call, so no state passes from one check to the next
        // through it.
        return isDataAtom(new ReadContext(atom));
    }

    @Override
    protected boolean shouldAcceptContainer(Atom atom) {
        return isMetadataAtom(new ReadContext(atom));
    }

    @Override
    protected QuickTimeHandler<?> processAtom(Atom atom, byte[] payload, QuickTimeContext context) throws IOException {
        // parse's result goes back to the library unchanged, and the payload is passed through as
        // received.
        return parse(new ReadContext(atom), payload, new HandlerContext(context));
    }
}
