/*
 * Handles a media track whose information type is "tcmi", creating a timecode directory and
 * filling it from a timecode description box and a timecode information box.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class TimecodeHandler extends AbstractMediaHandler<TimecodeDirectory>
{
    public TimecodeHandler(RandomAccessSource reader, HandlerContext context) {
        super(reader, context);
    }

    @Override
    public void processDescription(ByteReaderBase reader, ReadContext readContext) throws IOException {
        new TimecodeDescriptionBox(reader, readContext).addMetadata(directory);
    }

    @Override
    public TimecodeDirectory createDirectory() {
        return new TimecodeDirectory();
    }

    @Override
    public void processInformation(ByteReaderBase reader, ReadContext readContext) throws IOException {
        new TimecodeInfoBox(reader, readContext).addMetadata(directory);
    }

    /**
     * Left empty, so this handler adds no timing metadata to its directory.
     */
    @Override
    public void processTiming(ByteReaderBase reader, ReadContext readContext, HandlerContext handlerContext) throws IOException {
    }


    @Override
    public String getInformationType() {
        return "tcmi";
    }
}
