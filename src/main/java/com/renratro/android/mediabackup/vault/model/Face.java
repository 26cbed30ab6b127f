/*
 * Links one person (peopleId) to one file (fileId), together with the face rectangle in that file,
 * stored as text in faceBounds. Bounds go in as a float array or a string through addFaceBounds.
 * They come back out through getFaceBounds, which parses the bracketed, comma-separated form that
 * Arrays.toString writes. equals and hashCode use the file id and person id pair when both are
 * set.
 */
package com.renratro.android.mediabackup.vault.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;

import java.util.Arrays;

public class Face {
    public String peopleId;
    public String fileId;
    public String faceBounds;

    public PersonaStatus fileState;

    public MediaFile mediaFile;

    public Face() {
    }

    public Face(String peopleId, String fileId, String faceBounds, String fileName) {
        this.peopleId = peopleId;
        this.fileId = fileId;
        this.faceBounds = faceBounds;
    }

    public void addFaceBounds(float[] bounds) {
        // Null or empty input leaves the current bounds unchanged.
        if (bounds != null && bounds.length != 0) {
            faceBounds = Arrays.toString(bounds);
        }
    }

    public void addFaceBounds(String bounds) {
        if (bounds != null && !bounds.isEmpty()) {
            faceBounds = bounds;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof Face)) {
            return false;
        }

        // A face missing either id never equals anything, not even itself.
        if (TextUtils.isEmpty(peopleId) || TextUtils.isEmpty(fileId)) {
            return false;
        }

        Face face = (Face) obj;
        return fileId.equals(face.fileId) && peopleId.equals(face.peopleId);
    }

    public float[] getFaceBounds() {
        if (faceBounds == null || faceBounds.isEmpty()) {
            return null;
        }

        // Takes the text between the first [ and the first ]: for example, "[0.1, 0.2, 0.5, 0.6]"
        // gives the tokens "0.1", " 0.2", " 0.5" and " 0.6", and parseFloat ignores the leading
        // spaces.
        String boundsStr = faceBounds.substring(faceBounds.indexOf("[") + 1, faceBounds.indexOf("]"));
        String[] tokens = boundsStr.split(",");
        // Fewer than four values means no usable rectangle; if there are more than four, all of
        // them are kept.
        if (tokens.length < 4) {
            return null;
        }
        float[] bounds = new float[tokens.length];
        for (int i = 0; i < tokens.length; ++i) {
            bounds[i] = Float.parseFloat(tokens[i]);
        }
        return bounds;
    }

    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(peopleId)) {
            return fileId.hashCode() + peopleId.hashCode();
        }

        // Without both ids, falls back to the identity hash.
        return super.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "peopleId: " + peopleId + ", fileId: " + fileId;
    }
}
