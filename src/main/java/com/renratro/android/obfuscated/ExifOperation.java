/*
 * copy builds a fresh Exify, lets the subclass fill it from the source stream through loadExif,
 * and only then writes it into the JPEG file. The Parcelable part carries no fields, so a
 * parcelled operation comes back as a bare instance of its subclass.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * Carries the EXIF data of a source photo over to the JPEG an export saved. What is read from the
 * source is up to the subclass.
 */
public abstract class ExifOperation implements Parcelable {

    public ExifOperation() {
    }

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing.
     */
    public ExifOperation(Parcel in) {
    }

    public abstract void loadExif(Exify exify, InputStream inputStream) throws IOException;

    /**
     * Reads the EXIF data from the source stream and writes it into the saved JPEG file.
     */
    public void copy(@NonNull InputStream source, @NonNull File jpegFile) throws IOException {
        Exify exify = new Exify();
        loadExif(exify, source);
        exify.writeExif(jpegFile);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
