package com.renratro.android.obfuscated;

import com.drew.metadata.mp4.media.Mp4MetaDirectory;

/**
 * metadata-extractor's directory of an MP4 metadata track, which the copied handler in this
 * package creates.
 */
public class InfoData extends Mp4MetaDirectory {
}
