/*
 * Describes one chunk of a multipart upload, with its number, size, locator URL and eTag.
 */
package com.renratro.android.home.sync.file.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Part {
    @Expose(serialize = false)
    public int partNumber;
    public long partSize;
    @Expose(serialize = false)
    @SerializedName("locator")
    public String partUrl;
    public String eTag;

    @Override
    public String toString() {
        return String.format("partNumber=%d partSize=%d eTag=%s partUrl=%s", partNumber, partSize, eTag, partUrl);
    }
}
