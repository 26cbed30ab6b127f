package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeSoundDirectory;

/**
 * metadata-extractor's directory of a QuickTime sound track, which the copied sound header reader
 * in this package fills.
 */
public class BoxDirectory extends QuickTimeSoundDirectory {
}
