/*
 * Lists the two kinds of media the sync can back up, Photo and Video. Each kind pairs a MIME type
 * prefix with its MediaStore external content URI and a label. generate turns the two backup
 * switches into the list of kinds to handle, and MediaFile matches file types against the prefixes
 * held here.
 */
package com.renratro.android.home.sync.file;

import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum MediaType implements Serializable {

    Photo("image/", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Image"), Video("video/", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Video");

    @Expose
    public String mMainType;

    @Expose
    public Uri mUri;

    public String mFileType;

    /**
     * mainType is a prefix such as "image/" that MediaFile compares with startsWith, so it must
     * keep its trailing slash.
     */
    MediaType(String mainType, Uri uri, String fileType) {
        this.mMainType = mainType;
        this.mUri = uri;
        this.mFileType = fileType;
    }

    /**
     * Order is fixed, Photo before Video; for example generate(false, true) gives [Video], and
     * both switches false give an empty list, never null.
     */
    public static List<MediaType> generate(boolean backupPhotos, boolean backupVideos) {

        List<MediaType> uploadMediaTypes = new ArrayList<>(2);

        if (backupPhotos) {
            uploadMediaTypes.add(Photo);
        }

        if (backupVideos) {
            uploadMediaTypes.add(Video);
        }

        return uploadMediaTypes;
    }

    public String getFileType(){
        return this.mFileType;
    }

    public String getMainType() {
        return mMainType;
    }

    public Uri getUri() {
        return mUri;
    }

}
