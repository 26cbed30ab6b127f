/*
 * Adapts metadata-extractor's MP4 media handler by turning its callbacks into the abstract parse
 * methods. Each method gets a fresh reader from AbstractMediaHandler.bodyOf and the type and size
 * of the box being handled. processBox records that box before the library dispatches it. The
 * time-to-sample step also gets the track's times, time scale, duration and language, copied into
 * a TrackContext.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.mp4.Mp4Handler;
import com.drew.lang.SequentialReader;
import com.drew.metadata.mp4.Mp4Context;
import com.drew.metadata.mp4.Mp4MediaHandler;
import com.drew.metadata.mp4.media.Mp4MediaDirectory;

import java.io.IOException;

/**
 * metadata-extractor's MP4 media handler under the names the copied handlers in this package
 * implement: the library walks a track's boxes and hands the sample description, the media
 * information and the time-to-sample boxes to them, each with the box's header and a reader over
 * its body. The directory being filled is box.
 *
 * @param <T> The directory the handler fills.
 */
public abstract class AbstractInfoHandler<T extends Mp4MediaDirectory> extends Mp4MediaHandler<T> {
    public final T box;
    public InfoContext currentBox;

    public AbstractInfoHandler(RandomAccessSource source, TrackContext context) {
        super(source.metadata, context);
        // box is the directory the base constructor set up, kept in its own final field.
        this.box = directory;
    }

    public abstract T createBox();

    /**
     * The type of the media information box this handler reads, such as "vmhd".
     */
    public abstract String getBoxType();

    public abstract void parseFields(ByteReaderBase reader, InfoContext context) throws IOException;

    public abstract void parseBody(ByteReaderBase reader, InfoContext context) throws IOException;

    public abstract void parseBoxWithOptions(ByteReaderBase reader, InfoContext context, TrackContext trackContext) throws IOException;

    /**
     * The library gets its directory from createBox through this override.
     */
    @Override
    protected T getDirectory() {
        return createBox();
    }

    @Override
    protected String getMediaInformation() {
        return getBoxType();
    }

    @Override
    public Mp4Handler<?> processBox(String type, byte[] payload, long boxSize, Mp4Context context) throws IOException {
        // Set before the library dispatches the box, so the parse method it reaches sees this
        // box's type and size, not the previous box's.
        currentBox = new InfoContext(type, boxSize);
        return super.processBox(type, payload, boxSize, context);
    }

    @Override
    protected void processSampleDescription(SequentialReader reader) throws IOException {
        parseFields(AbstractMediaHandler.bodyOf(reader), currentBox);
    }

    @Override
    protected void processMediaInformation(SequentialReader reader) throws IOException {
        parseBody(AbstractMediaHandler.bodyOf(reader), currentBox);
    }

    @Override
    protected void processTimeToSample(SequentialReader reader, Mp4Context context) throws IOException {
        // The library context's fields are copied into a TrackContext, so parseBoxWithOptions
        // needs nothing from Mp4Context.
        TrackContext trackContext = new TrackContext();
        trackContext.creationTime = context.creationTime;
        trackContext.modificationTime = context.modificationTime;
        trackContext.timeScale = context.timeScale;
        trackContext.duration = context.duration;
        trackContext.language = context.language;
        parseBoxWithOptions(AbstractMediaHandler.bodyOf(reader), currentBox, trackContext);
    }
}
