/*
 * Reads a full box whose body is a 32-bit entry count followed by that many pairs of 32-bit
 * values, keeping the first value of each pair as a sample count. It writes a derived rate into
 * video track directories and the raw time scale into sound track directories.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.ArrayList;

public class SampleTableReader extends FullBox
{
    public long entryCount;
    public ArrayList<Entry> entries;
    
    public SampleTableReader(ByteReaderBase byteReaderBase, InfoContext boxHeader) throws IOException {
        super(byteReaderBase, boxHeader);
        entryCount = byteReaderBase.readUInt32();
        entries = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {
            entries.add(new Entry(byteReaderBase.readUInt32(), byteReaderBase.readUInt32()));
        }
    }

    public void addVideoMetadata(VideoTrackDirectory directory, TrackContext context) {
        // Example: counts summing to 300, duration 10000 and time scale 1000 give 1000 / (10000 /
        // 300) = 30. The float total keeps the duration division from truncating.
        float total = 0.0F;
        for (Entry entry : entries) {
            total += (float) entry.count;
        }
        // rate derived from the summed sample counts and the duration in time-scale units
        directory.setFloat(214, context.timeScale.longValue() / (context.duration.longValue() / total));
    }

    public void addSoundMetadata(SoundTrackDirectory directory, TrackContext context) {
        directory.setDouble(304, (double) context.timeScale.longValue());
    }
    
    public static class Entry
    {
        public long count;
        
        /**
         * The second value is read so the stream stays aligned, but it is not stored.
         */
        public Entry(final long count, final long timestamp) {
            this.count = count;
        }
    }
}
