package com.renratro.android.obfuscated;

import com.drew.metadata.mov.media.QuickTimeTimecodeDirectory;

/**
 * metadata-extractor's directory of a QuickTime timecode track, which the copied timecode handler
 * in this package fills.
 */
public class TimecodeDirectory extends QuickTimeTimecodeDirectory {
}
