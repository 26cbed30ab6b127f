/*
 * Encodes the photo and video choices as bits of an int and tests them back. The two bits are
 * independent, so 3 means both.
 */
package com.renratro.android.obfuscated;

/**
 * Packs the choice of photos and videos into one int, so it fits in a Bundle argument or a task
 * field. Bit 1 stands for photos and bit 2 for videos.
 */
public final class MediaTypeFlags {

    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    /**
     * For example of(true, true) gives 3 and of(false, false) gives 0.
     */
    public static int of(boolean photos, boolean videos) {
        return (photos ? PHOTO : 0) | (videos ? VIDEO : 0);
    }

    public static boolean hasPhoto(int flags) {
        return (flags & PHOTO) != 0;
    }

    /**
     * Any value with bit 2 set counts: hasVideo(3) is true and hasVideo(1) is false.
     */
    public static boolean hasVideo(int flags) {
        return (flags & VIDEO) != 0;
    }

    private MediaTypeFlags() {
    }
}
