/*
 * Models one media file as both the local sync record and the JSON object exchanged with the
 * server. Gson @Expose flags split fields into ones read only from the server (serialize = false),
 * ones only sent (deserialize = false) and local-only ones with no annotation. The state
 * predicates read fileState, fileOperation, fileType and urlType to decide upload, download,
 * display and which URL applies. Parcelable writes and reads a fixed subset of fields in one
 * order, so writeToParcel and the Parcel constructor must change together.
 */
package com.renratro.android.home.sync.file.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.obfuscated.FileKeys;
import com.renratro.android.obfuscated.HttpHeader;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaFile implements Parcelable {

    /**
     * Lets Android rebuild a MediaFile from a Parcel written by writeToParcel.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel parcel) {
            return new MediaFile(parcel);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    @Expose
    public String fileName;
    @Expose
    public long fileCreationDate;
    @Expose
    public String fileType;
    @Expose
    public String fileId;
    @Expose
    public FileState fileState;
    @Expose
    public String fileFingerPrint;
    @Expose
    public long fileSize;
    @Expose
    public String timeZone;
    @Expose
    public long timeDuration;
    @Expose(deserialize = false)
    public String assetId;
    /**
     * The server's key is all lowercase, so the field name alone would not match it.
     */
    @SerializedName("completionheaders")
    @Expose(serialize = false)
    public List<HttpHeader> completionHeaders;
    @Expose(serialize = false)
    public String completionUrl;
    @Expose(serialize = false)
    public String locatorUrl;
    @Expose(serialize = false)
    public long chunkSize;
    @Expose(serialize = false)
    public List<Part> parts;
    @Expose(serialize = false)
    public String thumbUrl;
    @Expose(serialize = false)
    public List<HttpHeader> headers;
    @Expose(serialize = false)
    public String errorMessage;
    @Expose(serialize = false)
    @SerializedName("linkedFileResponse")
    public List<LinkedMediaFile> linkedMediaFiles;
    @Expose
    public String linkedFileType;
    @Expose
    public FileLocation fileLocation;
    @Expose
    public List<String> tags;

    public long id;
    public String path;
    public FileOperation fileOperation;
    public String urlType;
    public boolean thumbnailUploaded;
    public long microVideoOffset;
    @Expose(serialize = false)
    public List<HttpHeader> downloadHeaders;
    @Expose(serialize = false)
    public List<HttpHeader> thumbUploadHeaders;
    @Expose(serialize = false)
    public List<HttpHeader> thumbHeaders;
    public boolean isMotionPhoto;
    public boolean originalMediaFileUploaded;

    @Expose(deserialize = false)
    public String deviceId;

    @Expose(deserialize = false)
    public String anchorId;

    @Expose(deserialize = false)
    public String customerId;

    /**
     * Starts with operation None, so a new record counts as idle rather than null; the Parcel
     * constructor does not do this.
     */
    public MediaFile() {
        fileOperation = FileOperation.None;
    }

    /**
     * Reads in the exact order writeToParcel writes; fields not in the Parcel, such as headers,
     * parts, completionUrl, fileLocation and tags, come back as null or zero.
     */
    public MediaFile(Parcel parcel) {
        fileName = parcel.readString();
        fileCreationDate = parcel.readLong();
        fileType = parcel.readString();
        fileId = parcel.readString();
        fileFingerPrint = parcel.readString();
        fileSize = parcel.readLong();
        // A presence byte of 1 means an enum name follows, read back with valueOf; 0 leaves the
        // field null.
        if (parcel.readByte() == 1) {
            fileState = FileState.valueOf(parcel.readString());
        }
        locatorUrl = parcel.readString();
        thumbUrl = parcel.readString();
        path = parcel.readString();
        id = parcel.readLong();
        if (parcel.readByte() == 1) {
            fileOperation = FileOperation.valueOf(parcel.readString());
        }
        urlType = parcel.readString();
        thumbnailUploaded = parcel.readByte() == 1;
        timeDuration = parcel.readLong();
        originalMediaFileUploaded = parcel.readByte() == 1;
    }

    /**
     * Matches on the MIME prefix, so "image/jpeg" is a photo, while a null or "video/mp4" type is
     * not.
     */
    public static boolean isPhoto(String fileType) {
        return fileType != null && fileType.startsWith(MediaType.Photo.getMainType());
    }

    /**
     * Identity is the local id alone, so two records with the same id are equal even if other
     * fields differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaFile && this.id == ((MediaFile) o).id;
    }

    /**
     * A null fileId gives "thumbnail-null.png", since String.format prints null as "null".
     */
    public String getThumbnailFilename() {
        return String.format("thumbnail-%s.png", fileId);
    }

    /**
     * Hashes id only, matching equals.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    public boolean isDeleted() {
        return this.fileState == FileState.DELETED;
    }

    public boolean isDisplayable() {
        return this.fileState == FileState.COMPLETE || this.fileState == FileState.PENDING;
    }

    /**
     * Mirrors setAsDuplicate: a complete, idle record with no server id.
     */
    public boolean isDuplicate() {
        return this.fileId == null && this.fileState == FileState.COMPLETE && this.fileOperation == FileOperation.None;
    }

    public boolean isForDownload() {
        return this.fileOperation != null && this.fileOperation == FileOperation.Download;
    }

    /**
     * PENDING files always qualify; INCOMPLETE ones only when the local file still exists and its
     * fingerprint matches, which touches the disk.
     */
    public boolean isForUpload() {
        return (this.fileState == FileState.PENDING) || (this.fileState == FileState.INCOMPLETE && isOnDevice());
    }

    /**
     * Checks only the ending, so "image/gif" qualifies.
     */
    public boolean isGif() {
        return this.fileType != null && this.fileType.endsWith("gif");
    }

    public boolean isIncomplete() {
        return this.fileState == FileState.INCOMPLETE;
    }

    public boolean isLivePhoto() {
        return "LivePhoto".equals(linkedFileType);
    }

    public boolean isOnCloud() {
        return this.fileState == FileState.COMPLETE;
    }

    /**
     * Returns false with no path, and otherwise needs the file to exist and its fingerprint to
     * match this record.
     */
    public boolean isOnDevice() {
        if (path == null) {
            return false;
        }

        File file = new File(path);
        return file.exists() && FileKeys.matchesFingerprint(this, file);
    }

    public boolean isPending() {
        return this.fileState == FileState.PENDING;
    }

    public boolean isPhoto() {
        return isPhoto(this.fileType);
    }

    public boolean isQuicktimeVideo() {
        return this.fileType != null && this.fileType.equals("video/quicktime");
    }

    public boolean isRestricted() {
        return this.fileState == FileState.RESTRICTED;
    }

    public boolean isTrashed() {
        return this.fileState == FileState.TRASHED;
    }

    /**
     * GET and PUT need locatorUrl, while POST in isUrlForPost needs completionUrl; urlType must
     * match exactly and in upper case.
     */
    public boolean isUrlForGet() {
        return this.locatorUrl != null && this.urlType != null && this.urlType.equals("GET");
    }

    public boolean isUrlForPost() {
        return this.completionUrl != null && this.urlType != null && this.urlType.equals("POST");
    }

    public boolean isUrlForPut() {
        return this.locatorUrl != null && this.urlType != null && this.urlType.equals("PUT");
    }

    public boolean isVideo() {
        return this.fileType != null && this.fileType.startsWith(MediaType.Video.getMainType());
    }

    /**
     * Clearing fileId and setting COMPLETE with no operation makes isDuplicate return true.
     */
    public void setAsDuplicate() {
        this.fileId = null;
        this.fileOperation = FileOperation.None;
        this.fileState = FileState.COMPLETE;
    }

    /**
     * The photo length becomes the offset at which the embedded video starts.
     */
    public void setAsMotionPhoto(long photoLength) {
        this.microVideoOffset = photoLength;
        isMotionPhoto = true;
        linkedFileType = "MotionPhoto";
    }

    @Override
    public String toString() {
        // %S prints fileOperation in upper case, so Download shows as DOWNLOAD.
        return String.format(Locale.US,
                "id=%d fileId=%s fileName=%s filePath=%s fileState=%s fileOperation=%S size=%d " +
                        "chunkSize=%d fileType=%s urlType=%s, thumbnailUploaded=%s",
                id,
                fileId,
                fileName,
                path,
                fileState,
                fileOperation,
                fileSize,
                chunkSize,
                fileType,
                urlType,
                thumbnailUploaded
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable enum is written as a presence byte, then its name; the booleans become bytes 1
     * or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fileName);
        parcel.writeLong(fileCreationDate);
        parcel.writeString(fileType);
        parcel.writeString(fileId);
        parcel.writeString(fileFingerPrint);
        parcel.writeLong(fileSize);
        if (fileState == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(fileState.name());
        }
        parcel.writeString(locatorUrl);
        parcel.writeString(thumbUrl);
        parcel.writeString(path);
        parcel.writeLong(id);
        if (fileOperation == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(fileOperation.name());
        }
        parcel.writeString(urlType);

        if (thumbnailUploaded) {
            parcel.writeByte((byte) 1);
        } else {
            parcel.writeByte((byte) 0);
        }
        parcel.writeLong(timeDuration);
        if (originalMediaFileUploaded) {
            parcel.writeByte((byte) 1);
        } else {
            parcel.writeByte((byte) 0);
        }
    }
}
