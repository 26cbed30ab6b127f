package com.hw.photomovie.model;

/**
 * Stand-in for PhotoMovie's PhotoInfo (com.hw.photomovie), which no registry serves here. The
 * copied photo data in com.renratro.android.obfuscated only accepts it in a constructor and never
 * reads it, so it has no members.
 */
public class PhotoInfo {
}
