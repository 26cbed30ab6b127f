package com.renratro.android.obfuscated;

/**
 * metadata-extractor's directory of an MP4 video track, which the copied video readers in this
 * package fill.
 */
public class VideoMediaHeaderBox extends VideoTrackDirectory {
}
