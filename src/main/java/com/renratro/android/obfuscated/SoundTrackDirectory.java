package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.media.Mp4SoundDirectory;

/**
 * metadata-extractor's directory of an MP4 sound track, where the copied sample table reader in
 * this package puts the sample rate.
 */
public class SoundTrackDirectory extends Mp4SoundDirectory {
}
