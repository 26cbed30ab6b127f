/*
 * Has the system camera app save a photo into an app-specific pictures folder, and keeps track of
 * that file. The constructor registers the folder with MediaScanner. startWatchingPhotoFile
 * creates the folder, names the file, shares it through FileProvider and starts the capture.
 * isPhotoTaken belongs after the result, since it checks that same photoFile and hands it to the
 * media scanner. isLocalMedia recognises files of the folder by their path prefix.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own camera: it has the device's camera app take a photo into a folder of the app's,
 * from where the backup picks it up. Such a photo is needed on the device only until it is on
 * the cloud, so the backup deletes it once uploaded and it takes no room for long.
 */
public class BaseCameraFeature {

    /**
     * The notification channel of the camera's notifications; also their tag.
     */
    public static final String channelId = "SpacelessCamera";

    public final Context context;

    /**
     * The file the photo being taken goes to; null until the camera is first started.
     */
    public File photoFile;

    public BaseCameraFeature(@NonNull Context context) {
        this.context = context;
        // The folder is outside the system's media index, so the backup scans it itself.
        MediaScanner.addScanRoot(getPhotoDirectory(context).getAbsolutePath());
    }

    public static File getPhotoDirectory(@NonNull Context context) {
        // getExternalFilesDir is the app's own external storage: it is removed with the app and
        // needs no storage permission.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Camera");
    }

    /**
     * Starts the camera app on a new photo file; the result comes back to the activity under the
     * request code. The file is named by the time, as camera apps name theirs.
     */
    public void startWatchingPhotoFile(@NonNull Activity activity, int requestCode) {
        File directory = getPhotoDirectory(context);
        // isDirectory is tested first, so mkdirs runs only when the folder is missing. The camera
        // is not started when the folder cannot be made.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Could not create camera folder " + directory.getPath());
        }
        // The quoted parts of the pattern are literal text, and Locale.US keeps the digits ASCII
        // whatever the device language.
        String name = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
        photoFile = new File(directory, name);

        // The camera app gets a content uri from the FileProvider registered under the package
        // name plus .fileprovider, together with write and read grants, rather than a raw path.
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when the camera wrote a photo to the photo file. The photo is then handed to the media
     * scanner, so it shows in the gallery until it is backed up.
     */
    public boolean isPhotoTaken() {
        // A missing or zero-length file counts as no photo, so the scanner never runs on an empty
        // file.
        if (photoFile == null || !photoFile.isFile() || photoFile.length() == 0L) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{photoFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }

    /**
     * True for a file the app's camera took, which the backup deletes from the device once it is
     * on the cloud.
     */
    public boolean isLocalMedia(String path) {
        if (path == null) {
            return false;
        }
        // The trailing separator keeps a sibling folder such as Camera2 from matching the prefix.
        String directory = getPhotoDirectory(context).getAbsolutePath() + File.separator;
        return path.startsWith(directory);
    }
}
