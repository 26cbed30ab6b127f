package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.Mp4Context;

/**
 * metadata-extractor's state of the MP4 track being read (time scale, duration, times and
 * language), which the copied sample table reader in this package reads.
 */
public class TrackContext extends Mp4Context {
}
