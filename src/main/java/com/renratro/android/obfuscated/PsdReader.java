/*
 * Reads the fixed header of a Photoshop PSD stream into a new PsdHeaderDirectory added to the
 * given Metadata. It then skips the color mode section and passes the image resources section to
 * PhotoshopReader. A bad signature, a version other than 1 or 2, or a read failure in the header
 * records an error on the directory and stops.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.photoshop.PhotoshopReader;

import java.io.IOException;

public class PsdReader {
   public void parse(ByteReaderBase reader, Metadata source) {
      Directory directory = new PsdHeaderDirectory();
      source.addDirectory(directory);

      // Only the valid-header path leaves this block by break; every other path returns before the
      // section parsing below.
      readHeader: {
         try {
            // 943870035 is the ASCII signature "8BPS"
            long magicNumber = reader.readInt();
            if (magicNumber != 943870035L) {
               directory.addError("Invalid PSD file signature");
               return;
            }

            int version = reader.readUnsignedShort();
            if (version == 1 || version == 2) {
               reader.skip(6L);
               directory.setInt(1, reader.readUnsignedShort());
               directory.setInt(2, reader.readInt());
               directory.setInt(3, reader.readInt());
               directory.setInt(4, reader.readUnsignedShort());
               directory.setInt(5, reader.readUnsignedShort());
               break readHeader;
            }

            directory.addError("Invalid PSD file version (must be 1 or 2)");
         } catch (IOException e) {
            directory.addError("Unable to read PSD header");
            return;
         }

         return;
      }

      try {
         // Failures past the header are swallowed, so header values already stored stay on the
         // directory.
         long colorModeDataLength = reader.readUnsignedInt();
         reader.skip(colorModeDataLength);
         long imageResourcesLength = reader.readUnsignedInt();
         (new PhotoshopReader()).extract(reader, (int)imageResourcesLength, source);
      } catch (IOException ignored) {
      }

   }
}
