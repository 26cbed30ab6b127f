package com.hw.photomovie.model;

/**
 * Stand-in for PhotoMovie's ErrorReason (com.hw.photomovie), which no registry serves here. The
 * copied photo loaders in com.renratro.android.obfuscated only pass it to their failure callbacks
 * (a failed decode passes null), so it has no members.
 */
public class ErrorReason {
}
