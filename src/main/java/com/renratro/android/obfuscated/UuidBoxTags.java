/*
 * Exposes two of metadata-extractor's uuid-box tag numbers as Integers, so code can fetch those
 * entries without naming the library's directory class.
 */
package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.media.Mp4UuidBoxDirectory;

/**
 * The tags under which metadata-extractor keeps a uuid box's extended type and user data.
 */
public final class UuidBoxTags {

    private UuidBoxTags() {
    }

    /**
     * Boxed from the library's int constant once, when the class loads.
     */
    public static final Integer uuidTag = Mp4UuidBoxDirectory.TAG_UUID;

    public static final Integer userDataTag = Mp4UuidBoxDirectory.TAG_USER_DATA;
}
