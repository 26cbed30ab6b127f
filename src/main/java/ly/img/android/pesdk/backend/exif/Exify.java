/*
 * Copies chosen EXIF tags from a source JPEG into another JPEG file. readExif parses the stream
 * with ExifInterface. For each of the IFD 0, EXIF and GPS option bits that is set, it stores every
 * tag of that group the source has into one map that keeps read order. writeExif later opens the
 * target file, sets each stored tag, forces the orientation to normal and saves. The map is the
 * only state, so readExif has to run before writeExif for anything besides the orientation to be
 * copied.
 */
package ly.img.android.pesdk.backend.exif;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The EXIF tags of a photo, read from the source and written into the saved edit, so that the
 * edit keeps when and where the photo was taken and with which camera. The edit is saved upright,
 * so its orientation is written as normal; the source's thumbnail shows the unedited photo and is
 * not kept.
 */
public class Exify {

    /**
     * Read options: which parts of the EXIF data are read. They can be combined.
     */
    public static final int OPTION_IFD_0 = 1;
    public static final int OPTION_IFD_1 = 1 << 1;
    public static final int OPTION_IFD_EXIF = 1 << 2;
    public static final int OPTION_IFD_GPS = 1 << 3;
    public static final int OPTION_IFD_INTEROPERABILITY = 1 << 4;
    public static final int OPTION_THUMBNAIL = 1 << 5;

    /**
     * Each option selects a whole fixed group of tag names, never single tags.
     */
    private static final String[] IFD_0_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT};
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME_ORIGINAL, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE};
    private static final String[] GPS_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};

    /**
     * Maps tag name to value in insertion order, and writeExif writes them back in that order.
     */
    private final Map<String, String> tags = new LinkedHashMap<>();

    /**
     * Reads the tags of the parts the options name from a JPEG stream.
     */
    public void readExif(@NonNull InputStream inputStream, int options) throws IOException {
        // ExifInterface parses the whole stream here, so one parse serves every group the options
        // select.
        ExifInterface exif = new ExifInterface(inputStream);
        // The bits are tested independently: options 1 | 8 = 9 read the IFD 0 and GPS tags but not
        // the EXIF group.
        if ((options & OPTION_IFD_0) != 0) {
            readTags(exif, IFD_0_TAGS);
        }
        if ((options & OPTION_IFD_EXIF) != 0) {
            readTags(exif, EXIF_TAGS);
        }
        if ((options & OPTION_IFD_GPS) != 0) {
            readTags(exif, GPS_TAGS);
        }
    }

    private void readTags(ExifInterface exif, String[] names) {
        for (String name : names) {
            String value = exif.getAttribute(name);
            // A tag the source lacks is skipped, so getTag returns null for it. A second read
            // replaces values of the same name and keeps the others.
            if (value != null) {
                tags.put(name, value);
            }
        }
    }

    /**
     * @return the value read for the tag, or null
     */
    public String getTag(@NonNull String name) {
        return tags.get(name);
    }

    /**
     * Writes the tags read into the JPEG file, with a normal orientation.
     */
    public void writeExif(@NonNull File jpegFile) throws IOException {
        ExifInterface exif = new ExifInterface(jpegFile);
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            exif.setAttribute(tag.getKey(), tag.getValue());
        }
        // This is set after the copied tags so the normal orientation wins; none of the tag lists
        // hold the orientation tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        // ExifInterface keeps the changes in memory, and the file is rewritten only by this call.
        exif.saveAttributes();
    }
}
