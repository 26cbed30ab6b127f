package com.hw.photomovie.util;

/**
 * Stand-in for PhotoMovie's ScaleType (com.hw.photomovie), which no registry serves here. It has
 * only the value the copied segments in com.renratro.android.obfuscated use: the photo fills its
 * bounds and the overflow is cropped.
 */
public enum ScaleType {
    CENTER_CROP
}
