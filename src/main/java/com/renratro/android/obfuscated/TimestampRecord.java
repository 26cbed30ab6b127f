/*
 * Mutable holder that pairs a file path with four nullable Long timestamps.
 */
package com.renratro.android.obfuscated;

public class TimestampRecord {
    public String filePath;
    public Long createdAt;
    public Long modifiedAt;
    public Long syncedAt;
    public Long deletedAt;
}
