/*
 * Fills a VideoMediaHeaderBox for the vmhd box type. Each overridden hook wraps the reader and
 * context in a helper and writes what that helper parses into the inherited box; the sample-table
 * hook also uses the track context. createBox supplies the fresh box that these hooks fill.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class VideoMediaHeaderHandler extends AbstractInfoHandler<VideoMediaHeaderBox> {

  public VideoMediaHeaderHandler(RandomAccessSource r, TrackContext timestampRecord) {
    super(r, timestampRecord);
  }

  @Override
  public void parseFields(ByteReaderBase reader, InfoContext context) throws IOException {
    MediaHeaderRecord hdr = new MediaHeaderRecord(reader, context);
    hdr.writeTo(box);
  }

  @Override
  public VideoMediaHeaderBox createBox() {
    return new VideoMediaHeaderBox();
  }

  @Override
  public void parseBody(ByteReaderBase reader, InfoContext context) throws IOException {
    HandlerReader hdr = new HandlerReader(reader, context);
    hdr.writeTo(box);
  }

  @Override
  public void parseBoxWithOptions(
      ByteReaderBase reader, InfoContext context, TrackContext timestampRecord)
      throws IOException {
    SampleTableReader str = new SampleTableReader(reader, context);
    str.addVideoMetadata(box, timestampRecord);
  }

  @Override
  public String getBoxType() {
    return "vmhd";
  }
}
