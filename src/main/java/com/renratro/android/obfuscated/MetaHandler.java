/*
 * Parses metadata atoms in two steps that share the key field: a call on a key atom records which
 * key is current, and a later call on a "data" atom reads that atom's text and stores it in the
 * directory under the tag mapped from the key. isMetadataAtom accepts "ilst" and any type listed
 * in MetadataTags.keyToTag, and isDataAtom accepts only "data".
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class MetaHandler extends MetadataAtomHandler
{
    public String key;

    public MetaHandler(ParseResult iIsoContentParseResult)
    {
        super(iIsoContentParseResult);
    }

    @Override
    public boolean isDataAtom(ReadContext readContext) {
        return readContext.type.equals("data");
    }

    @Override
    public boolean isMetadataAtom(ReadContext readContext) {
        return MetadataTags.keyToTag.containsKey(readContext.type) || readContext.type.equals("ilst");
    }

    @Override
    public BaseHandler2<?> parse(ReadContext readContext, byte[] bytes, HandlerContext handlerContext) throws IOException {
        // With bytes present, the atom type and whether a key is already held decide the branch; a
        // "data" atom seen while key is null also takes the first branch, so its first four bytes
        // become the key instead of a stored value.
        if (bytes != null) {
            ByteArrayReader reader = new ByteArrayReader(bytes);

            // Outside a data atom the first four bytes name the current key
            if (!readContext.type.equals("data") || key == null) {
                this.key = new String(reader.readBytes(4));
                return this;
            }

            readData(bytes, reader);

        } else if (MetadataTags.keyToTag.containsKey(readContext.type)) {
            this.key = readContext.type;
        } else {
            this.key = null;
        }
        return this;
    }

    @Override
    public void readData(byte[] data, ByteArrayReader bytes)
            throws IOException
    {
        // the value follows 8 leading bytes
        bytes.skipExact(8L);

        // Everything after the skipped prefix is the text: a 20-byte atom yields a 12-byte string,
        // decoded with the platform default charset.
        int count = data.length - 8;

        String str = new String(bytes.readBytes(count));

        directory.setString(MetadataTags.keyToTag.get(this.key).intValue(), str);
    }

    @Override
    public void skipBody(ByteArrayReader bytes)
            throws IOException
    {

    }
}
