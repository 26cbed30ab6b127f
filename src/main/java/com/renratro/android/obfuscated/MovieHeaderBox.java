/*
 * Parses a movie header box in field order and hands its values to a MetadataWriter under numeric
 * keys. The constructor reads 64-bit or 32-bit times depending on version and skips fixed-size
 * gaps around the nine-entry matrix. addProperties converts the fixed-point rate and volume to
 * doubles and adds duration over timeScale as a Rational.
 */
package com.renratro.android.obfuscated;

import com.drew.lang.Rational;

import java.io.IOException;

public class MovieHeaderBox extends FullBox {

  public long creationTime;
  public long modificationTime;
  public long timeScale;
  public long duration;
  public int rate;
  public int volume;
  public int[] matrix;
  public long nextTrackId;

  public MovieHeaderBox(ByteReaderBase reader, InfoContext context) throws IOException {
    super(reader, context);
    // version comes from FullBox. Only version 1 reads 64-bit times and duration; timeScale stays
    // 32-bit in both layouts.
    if (version == 1) {
      this.creationTime = reader.readInt64();
      this.modificationTime = reader.readInt64();
      this.timeScale = reader.readUInt32();
      this.duration = reader.readInt64();
    } else {
      this.creationTime = reader.readUInt32();
      this.modificationTime = reader.readUInt32();
      this.timeScale = reader.readUInt32();
      this.duration = reader.readUInt32();
    }

    this.rate = reader.readInt32();
    this.volume = reader.readInt16();

    reader.skip(2L);
    reader.skip(2L * 4);

    this.matrix = new int[]{reader.readInt32(), reader.readInt32(), reader.readInt32(),
        reader.readInt32(), reader.readInt32(), reader.readInt32(),
        reader.readInt32(), reader.readInt32(), reader.readInt32()};

    reader.skip(6L * 4);
    this.nextTrackId = reader.readUInt32();
  }

  public void addProperties(MetadataWriter writer) {
    writer.setValue(256, ValueFormatter.format(this.creationTime));
    writer.setValue(257, ValueFormatter.format(this.modificationTime));
    writer.setValue(259, this.duration);
    writer.setValue(258, this.timeScale);
    // For example, a duration of 6000 over a timeScale of 600 gives 10.
    writer.setValue(260, new Rational(this.duration, this.timeScale));
    writer.setValue(271, this.matrix);
    // Fixed-point values: integer part in the high bits, fraction in the low bits.
    writer.setValue(261, (((this.rate & 0xffff0000) >> 16) + (this.rate & 0xffff) / Math.pow(2, 16)));
    // Worked case: rate 0x00018000 gives 1 + 32768/65536 = 1.5, and volume 0x0100 gives 1 + 0/256
    // = 1.0.
    writer.setValue(262, (((this.volume & 0xff00) >> 8) + (this.volume & 0xff) / Math.pow(2, 8)));
    writer.setValue(270, this.nextTrackId);
  }
}
