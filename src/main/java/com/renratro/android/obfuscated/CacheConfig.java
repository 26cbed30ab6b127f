/*
 * Holds the five values that one kind of cache is set up with. The fields are final and public, so
 * a config cannot change after it is built, and callers read the fields directly.
 */
package com.renratro.android.obfuscated;

/**
 * Describes one kind of object kept by {@link ObjectFileCache}: the folder under the app's
 * "persistence" directory, the file name prefix, an optional fixed suffix, and the limits on the
 * number of files and on the size of each stored file.
 */
public class CacheConfig {
    /**
     * Folder inside the "persistence" directory that holds the files of this kind.
     */
    public final String folder;

    /**
     * Files are named "prefix_suffix"; a null prefix makes every file in the folder match.
     */
    public final String prefix;

    /**
     * With a suffix every save overwrites the same file; without one each save gets a new random
     * suffix.
     */
    public final String suffix;

    /**
     * Oldest files are deleted before a save so at most this many remain; zero or less keeps all.
     */
    public final int maxFiles;

    /**
     * A stored file larger than this many bytes, after compression, is deleted again.
     */
    public final long maxFileSize;

    /**
     * Values are stored as given, without checks; limits of zero or less and null names reach the
     * cache unchanged.
     */
    public CacheConfig(String folder, String prefix, String suffix, int maxFiles, long maxFileSize) {
        this.folder = folder;
        this.prefix = prefix;
        this.suffix = suffix;
        this.maxFiles = maxFiles;
        this.maxFileSize = maxFileSize;
    }
}
