/*
 * Builds a MediaMetadata for one record. read first fills it from the record. Then, if
 * getLocalCopy finds a file, readPhoto or readVideo overwrites whatever that file states. Neither
 * reader throws: a file they cannot parse leaves the earlier values in place and is only logged.
 * read touches the disk, so it runs off the main thread.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a media file says about itself for the info screen: when it was taken, its size in
 * pixels, its length, the camera and where it was taken. The record gives what the cloud knows;
 * when there is a local copy, on the device or in the viewer's cache, the file's own EXIF or video
 * metadata is read as well and wins.
 */
public class MediaMetadataHelper {

    public static final Logger logger = LoggerFactory.getLogger(MediaMetadataHelper.class);

    /**
     * A video's location as ISO 6709, such as "+37.4219-122.0840/".
     */
    public static final Pattern ISO_6709 = Pattern.compile("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)");

    public final Context context;

    public MediaMetadataHelper(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @WorkerThread
    public MediaMetadata read(@NonNull MediaFile mediaFile) {
        MediaMetadata metadata = new MediaMetadata();
        metadata.dateTaken = mediaFile.fileCreationDate;
        metadata.durationMillis = mediaFile.timeDuration;
        // A record location of exactly 0,0 is taken as no location, and hasLocation stays false.
        if (mediaFile.fileLocation != null && (mediaFile.fileLocation.lat != 0 || mediaFile.fileLocation.lon != 0)) {
            metadata.hasLocation = true;
            metadata.latitude = mediaFile.fileLocation.lat;
            metadata.longitude = mediaFile.fileLocation.lon;
            metadata.address = mediaFile.fileLocation.formattedAddress;
        }

        // Values read from the file replace the record's; fields the file does not state keep what
        // the record gave. The record's address stays even when the file gives other coordinates.
        File local = getLocalCopy(mediaFile);
        if (local != null) {
            if (mediaFile.isVideo()) {
                readVideo(local, metadata);
            } else {
                readPhoto(local, metadata);
            }
        }
        return metadata;
    }

    @Nullable
    public final File getLocalCopy(@NonNull MediaFile mediaFile) {
        // The device copy wins over the viewer's cached download; with neither, there is nothing
        // to read.
        if (mediaFile.isOnDevice()) {
            return new File(mediaFile.path);
        }
        if (MediaDownloader.DownloadUtils.isTempFileValid(context, mediaFile)) {
            return MediaDownloader.DownloadUtils.getTempFile(context, mediaFile);
        }
        return null;
    }

    public final void readPhoto(@NonNull File file, @NonNull MediaMetadata metadata) {
        // Only the header is decoded for the size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // No bitmap is returned. outWidth and outHeight are filled from the header and stay -1
        // when the file cannot be decoded, hence the check below.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            metadata.width = options.outWidth;
            metadata.height = options.outHeight;
        }

        try {
            Metadata exif = ImageMetadataReader.readMetadata(file);
            ExifSubIFDDirectory subIfd = exif.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            if (subIfd != null) {
                Date taken = subIfd.getDateOriginal();
                if (taken != null) {
                    // The original capture time from EXIF replaces the record's creation date only
                    // when present.
                    metadata.dateTaken = taken.getTime();
                }
            }
            ExifIFD0Directory ifd0 = exif.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (ifd0 != null) {
                metadata.cameraMake = ifd0.getString(ExifIFD0Directory.TAG_MAKE);
                metadata.cameraModel = ifd0.getString(ExifIFD0Directory.TAG_MODEL);
            }
            GpsDirectory gps = exif.getFirstDirectoryOfType(GpsDirectory.class);
            GeoLocation location = gps != null ? gps.getGeoLocation() : null;
            // A GPS position of 0,0 is ignored, as in read, so a zeroed tag never overwrites the
            // record's location.
            if (location != null && !location.isZero()) {
                metadata.hasLocation = true;
                metadata.latitude = location.getLatitude();
                metadata.longitude = location.getLongitude();
            }
        } catch (ImageProcessingException | IOException e) {
            logger.info("No EXIF read from " + file.getName() + ": " + e);
        }
    }

    public final void readVideo(@NonNull File file, @NonNull MediaMetadata metadata) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // parseInt falls back to the current value, so a missing or non-numeric tag keeps the
            // size known before.
            metadata.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), metadata.width);
            metadata.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), metadata.height);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // A duration that is not a number throws NumberFormatException, caught below as a
                // RuntimeException, so the location after it is then not read.
                metadata.durationMillis = Long.parseLong(duration);
            }
            String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (location != null) {
                // Example: "+37.4219-122.0840/" gives latitude 37.4219 and longitude -122.0840; a
                // string with no signed pair leaves the location as it was.
                Matcher matcher = ISO_6709.matcher(location);
                if (matcher.find()) {
                    metadata.hasLocation = true;
                    metadata.latitude = Double.parseDouble(matcher.group(1));
                    metadata.longitude = Double.parseDouble(matcher.group(2));
                }
            }
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException for a file it cannot open; any runtime
            // failure ends the read, keeping what was set so far.
            logger.info("No video metadata read from " + file.getName() + ": " + e);
        } finally {
            try {
                // Released in finally so the native retriever is freed on every path; a failure
                // here is only logged.
                retriever.release();
            } catch (Exception e) {
                logger.debug("Releasing the metadata reader failed: " + e);
            }
        }
    }

    public static int parseInt(@Nullable String value, int fallback) {
        try {
            // Example: "1920" gives 1920, while null or "abc" gives the fallback.
            return value != null ? Integer.parseInt(value) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * What is known of a file; 0 and null mean unknown.
     */
    public static class MediaMetadata {
        public long dateTaken;
        public int width;
        public int height;
        public long durationMillis;
        public String cameraMake;
        public String cameraModel;
        public boolean hasLocation;
        public double latitude;
        public double longitude;
        public String address;
    }
}
