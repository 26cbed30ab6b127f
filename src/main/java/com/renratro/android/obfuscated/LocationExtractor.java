package com.renratro.android.obfuscated;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class has media file/images related misc utilities
 *
 */
public class LocationExtractor {

    public static final Logger LOG = LoggerFactory.getLogger(LocationExtractor.class);


    /**
     * Gets lat and long from exif attributes
     *
     * @param filePath absolute path of the image file
     * @return lat and long
     */
    public static double[] getExifLatLong(@NonNull String filePath) {
        // A file without GPS tags still yields {0, 0}, because getLatLong leaves the array
        // untouched when it finds no tags. Null comes back only when the file cannot be read.
        // Callers treat 0/0 as "no location" (see reverseGeocode).
        try {
            ExifInterface exif = new ExifInterface(filePath);
            float[] exifLatLong = new float[2];

            exif.getLatLong(exifLatLong);
            return new double[]{exifLatLong[0], exifLatLong[1]};
        } catch (IOException e) {
            LOG.error("Exception getting lat/lon from exif: ", e);
        }

        return null;
    }

    /**
     * Gets latitude and longitude of a media file
     *
     * @param mediaType type of the media file
     * @param filePath path of the media file
     * @return latitude and longitude of the media or null if unable to get it
     */
    public static double[] getLatLong(@NonNull MediaType mediaType, @NonNull String filePath) {
        // Photos are read through EXIF. Every other media type is read as a video container.
        if (mediaType == MediaType.Photo) {
            return getExifLatLong(filePath);
        }

        File videoFile = new File(filePath);
        try {
            // Throws IllegalArgumentException if "AppContext" was never registered. The catch
            // below turns that into a null result.
            Context context = ServiceLocator2.getInstance().get("AppContext");
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(context, Uri.fromFile(videoFile));

                // location string could be null here.
                String locationStr = metadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (locationStr != null) {
                    // Example: "+37.4219-122.0840/" gives 37.4219 and -122.0840. The sign on each
                    // number is required and the trailing slash is optional.
                    Pattern pattern = Pattern.compile("([\\+|\\-]\\d+\\.?\\d+)([\\+|\\-]\\d*\\.?\\d*)\\/?");
                    Matcher matcher = pattern.matcher(locationStr);
                    // matches() needs the whole string to fit the pattern. Any other layout falls
                    // through to null.
                    if (matcher.matches()) {
                        return new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))};
                    }
                }
            } finally {
                metadataRetriever.release();
            }
        } catch (Exception e) {
            LOG.error("Failed to get video latlong of file " + videoFile.getAbsolutePath(), e);
        }
        return null;
    }

    /**
     * Reverse geocode from latitude/longitude to other fields of {@link FileLocation} class such as postal code
     *
     * @param context application context
     * @param location in which latitude and longitude are available and will be updated with reverse geo-code
     */
    public static FileLocation reverseGeocode(@NonNull Context context, @NonNull FileLocation location) {
        // Exactly 0/0 is taken as "no location", so such files skip the geocoder and come back
        // unchanged.
        if (location.lat != 0 || location.lon != 0) {
            if (Geocoder.isPresent()) {
                try {
                    // Uses the device locale so place names come back in the user's language.
                    Geocoder coder = new Geocoder(context, context.getResources().getConfiguration().locale);
                    // Asks for at most one result. This call may block on network I/O.
                    List<Address> results = coder.getFromLocation(location.lat, location.lon, 1);
                    if (!results.isEmpty()) {
                        Address result = results.get(0);
                        if (result != null) {
                            location.subThroughfare = result.getSubThoroughfare();
                            location.throughfare = result.getThoroughfare();
                            location.locality = result.getLocality();
                            location.subAdminArea = result.getSubAdminArea();
                            location.adminArea = result.getAdminArea();
                            location.country = result.getCountryName();
                            location.postalCode = result.getPostalCode();
                            StringBuilder addressLine = new StringBuilder();

                            // getMaxAddressLineIndex is inclusive and is -1 when there are no
                            // lines, which leaves the address as an empty string.
                            for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                                if (addressLine.length() > 0) {
                                    addressLine.append(", ");
                                }
                                addressLine.append(result.getAddressLine(i));
                            }
                            location.formattedAddress = addressLine.toString();
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Exception getting address from Lat/Long:", e);
                }
            }
        }

        return location;
    }


    /**
     * Get possible focal lengths for the front camera
     *
     * @param context context
     * @return focal lengths, null if we are not able to get it
     */
    public static float[] getFocalLengths(@NonNull Context context) {
        // Stays null when there is no front camera or the camera service fails.
        float[] currentFocalLengths = null;

        CameraManager cameraManager = SystemServiceProvider.getSystemService(context,
                Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();

            // Iterate through attached cameras trying to find the front camera
            for (String cameraId : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                // The first front-facing camera found wins and any later ones are ignored.
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    currentFocalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    break;
                }
            }
        } catch (CameraAccessException e) {
            LOG.error("Exception while getting list of cameras on device:", e);
        } catch (AssertionError e) { //This is to make sure no weird error occurred when
            // trying to get the camera information
            LOG.error("Camera error while getting its meta data:", e);
        }

        return currentFocalLengths;
    }

    /**
     * Checks if the photo was taken with the front (selfie) camera by comparing its EXIF focal length
     * with the focal lengths of that camera
     *
     * @param context context
     * @param file media file to check
     * @param camera11Focals possible focal lengths of the front camera
     * @return true if it is selfie
     */
    public static boolean isSelfie(@NonNull Context context, @NonNull MediaFile file, @NonNull float[] camera11Focals) {
        // Only photos stored on the device have a local path that EXIF can read.
        if (file.isPhoto() && file.isOnDevice()) {
            try {
                ExifInterface exifInterface = new ExifInterface(file.path);
                String focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                if (focalLength != null && focalLength.length() > 0) {
                    boolean isPrimaryCam = false;
                    // EXIF stores focal length as a rational, e.g. "4300/1000" gives 4.3.
                    String[] focalValues = focalLength.split("/", 2);

                    if (focalValues[0] != null && focalValues[1] != null) {
                        float focalLengthVal = Float.parseFloat(focalValues[0]) / Float.parseFloat(focalValues[1]);
                        for (int i = 0; i < camera11Focals.length; i++) {
                            // A tolerance this small means the values must match almost exactly.
                            if (Math.abs(camera11Focals[i] - focalLengthVal) < 1e-8) {
                                isPrimaryCam = true;
                                break;
                            }
                        }
                    }

                    // False when no front-camera focal length matches.
                    return isPrimaryCam;
                }
            } catch (Exception e) {
                LOG.error("Exception detecting if selfie:", e);
            } catch (StackOverflowError e) {
                LOG.error("StackOverflowError while detecting if selfie:", e);
            }
        }

        return false;
    }
}
