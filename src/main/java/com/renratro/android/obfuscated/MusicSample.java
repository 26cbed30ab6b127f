package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeMusicDirectory;

/**
 * metadata-extractor's directory of a QuickTime music track, which the copied music handler in
 * this package fills.
 */
public class MusicSample extends QuickTimeMusicDirectory {
}
