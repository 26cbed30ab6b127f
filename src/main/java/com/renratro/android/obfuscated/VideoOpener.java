/*
 * Starts the app's video player activity with an intent that holds the video's URI and MIME type;
 * the caller's activity launches it, so nothing is returned or awaited.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.activity.VideoStreamingActivity;

import java.io.File;

/**
 * Plays a video in the app's own player screen.
 */
public class VideoOpener
{
    /**
     * The location is a path on the device or a url. Without a MIME type, the one of the file
     * name is used.
     */
    public void open(@NonNull Activity activity, @NonNull String location, @Nullable String mimeType)
    {
        // A leading slash marks a device path, which becomes a file URI; anything else, such as an
        // http or content URI, is parsed as given.
        Uri uri = location.startsWith("/") ? Uri.fromFile(new File(location)) : Uri.parse(location);
        // A given type wins over the one MimeTypes derives from the location string.
        String type = mimeType != null ? mimeType : MimeTypes.getMimeType(location);
        Intent intent = new Intent(activity, VideoStreamingActivity.class);
        intent.setDataAndType(uri, type);
        activity.startActivity(intent);
    }
}
