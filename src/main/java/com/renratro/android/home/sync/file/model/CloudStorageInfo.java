/*
 * Holds the cloud storage summary read from JSON: space used and limit, plan and display names,
 * and the file count.
 */
package com.renratro.android.home.sync.file.model;

import com.google.gson.annotations.SerializedName;

public class CloudStorageInfo {
    /**
     * The JSON keys carry an InMB suffix; the Java fields drop it, and the other fields match by
     * their own names.
     */
    @SerializedName("storageUsedInMB")
    public long storageUsed;
    @SerializedName("storageLimitInMB")
    public long storageLimit;
    public String planName;
    public String storageDisplayName;
    public long numberOfFiles;
}
