/*
 * Finds where the video part of a motion photo starts, and tells whether a cloud record is a live
 * photo whose clip can be played. It does the first by reading the head of the JPEG and matching
 * its XMP text. getMotionPhotoVideoOffset wraps readMotionPhotoOffset behind a feature flag and
 * turns a missing or unreadable offset into 0. isPlayableLivePhoto builds on isLivePhoto. All
 * members are static and share no state.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.LinkedMediaFile;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.cricket.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what kind of media a file holds beyond its MIME type.
 */
public final class MediaFileUtils {

    /**
     * The XMP of a motion photo gives the length of the video appended to the photo, either as
     * GCamera:MicroVideoOffset or as the Length of the MotionPhoto item in its Container
     * directory. MicroVideoOffset may be written as an attribute or as an element.
     */
    public static final Pattern MICRO_VIDEO_OFFSET = Pattern.compile("MicroVideoOffset(?:=\"|>)(\\d+)");
    /**
     * Length is matched only when it follows Semantic="MotionPhoto" inside the same tag, because
     * the lazy [^>]*? cannot run past a closing bracket.
     */
    public static final Pattern MOTION_PHOTO_ITEM = Pattern.compile("Item:Semantic=\"MotionPhoto\"[^>]*?Item:Length=\"(\\d+)\"");

    /**
     * The XMP block sits near the start of the JPEG, within its first segments.
     */
    public static final int XMP_SEARCH_LENGTH = 0x20000;

    /**
     * The byte offset at which the video of a motion photo begins, or 0 when the file is no motion
     * photo, cannot be read, or motion photos are turned off for this flavour.
     */
    @WorkerThread
    public static long getMotionPhotoVideoOffset(Context context, String path) {
        // With the flag off, no file is opened at all.
        if (!FeatureFlags2.isEnabled(context, R.bool.feature_motion_photo)) {
            return 0L;
        }
        try {
            String offset = readMotionPhotoOffset(path);
            // readMotionPhotoOffset returns only digits it built itself with Long.toString, so
            // parsing here gives back the same number; null becomes 0.
            return offset != null ? Long.parseLong(offset) : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    /**
     * The byte offset at which the video of a motion photo begins, in decimal, or null when the
     * file is no motion photo. A file that cannot be read throws.
     */
    @Nullable
    @WorkerThread
    public static String readMotionPhotoOffset(String path) throws IOException {
        File file = new File(path);
        String head;
        InputStream input = new FileInputStream(file);
        try {
            // The buffer holds at most 0x20000 bytes, fewer for a smaller file, so the cast to int
            // never overflows.
            byte[] buffer = new byte[(int) Math.min(file.length(), XMP_SEARCH_LENGTH)];
            int read = 0;
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // the buffer is full or the stream ends; read then holds the count of valid bytes.
            while (read < buffer.length) {
                int count = input.read(buffer, read, buffer.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // XMP is ASCII; ISO-8859-1 keeps every byte, so positions stay byte positions.
            head = new String(buffer, 0, read, StandardCharsets.ISO_8859_1);
        } finally {
            // Closed in finally, so the file is released even when a read throws.
            input.close();
        }

        long videoLength = 0L;
        Matcher matcher = MICRO_VIDEO_OFFSET.matcher(head);
        // MicroVideoOffset wins when both forms are present; the Container item is only searched
        // when it is absent.
        if (matcher.find()) {
            videoLength = Long.parseLong(matcher.group(1));
        } else {
            matcher = MOTION_PHOTO_ITEM.matcher(head);
            if (matcher.find()) {
                videoLength = Long.parseLong(matcher.group(1));
            }
        }

        // The video fills the end of the file, so it starts its length before the end.
        if (videoLength <= 0L || videoLength >= file.length()) {
            return null;
        }
        return Long.toString(file.length() - videoLength);
    }

    /**
     * True for a live photo whose record names its video: a photo taken with a short clip, such
     * as those from an iPhone, which the cloud keeps as the photo with the clip linked to it.
     */
    public static boolean isLivePhoto(Context context, MediaFile mediaFile) {
        // A record flagged as a live photo but without linked files still counts as none.
        if (!mediaFile.isLivePhoto() || mediaFile.linkedMediaFiles == null) {
            return false;
        }
        for (LinkedMediaFile linked : mediaFile.linkedMediaFiles) {
            // One linked file with a download URL is enough; links without one are skipped.
            if (linked.downloadUrl != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a live photo whose clip this device can play: some app here opens videos.
     */
    public static boolean isPlayableLivePhoto(Context context, MediaFile mediaFile) {
        if (!isLivePhoto(context, mediaFile)) {
            return false;
        }
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setType("video/*");
        return playIntent.resolveActivity(context.getPackageManager()) != null;
    }

    private MediaFileUtils() {
    }
}
