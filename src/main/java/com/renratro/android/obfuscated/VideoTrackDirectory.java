package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.media.Mp4VideoDirectory;

/**
 * metadata-extractor's directory of an MP4 video track, where the copied sample table reader in
 * this package puts the frame rate.
 */
public class VideoTrackDirectory extends Mp4VideoDirectory {
}
