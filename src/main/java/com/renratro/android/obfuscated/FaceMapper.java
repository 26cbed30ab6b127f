/*
 * fromCursor reads one positioned row into a Face, filling in its person, file, bounds and state,
 * and takes the face's media file from the same row through FileTable.fromCursor.
 */
package com.renratro.android.obfuscated;

import android.database.Cursor;

import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;
import com.renratro.android.mediabackup.vault.model.Face;

/**
 * Reads a Face from a row of FaceTable joined with FileDb.File, as ExploreDao's people query
 * returns it.
 */
public class FaceMapper {

    /**
     * FaceTable's columns come last in the joined row, so its State is the one read here. The
     * File columns give the face's media file. The caller positions and closes the cursor.
     */
    public static Face fromCursor(Cursor cursor) {
        Face face = new Face();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query left out a column,
        // rather than reading the wrong one.
        face.peopleId = cursor.getString(cursor.getColumnIndexOrThrow("PersonaId"));
        face.fileId = cursor.getString(cursor.getColumnIndexOrThrow("FileId"));
        face.addFaceBounds(cursor.getString(cursor.getColumnIndexOrThrow("FaceBounds")));
        face.fileState = PersonaStatus.parse(cursor.getInt(cursor.getColumnIndexOrThrow("State")));
        face.mediaFile = FileTable.fromCursor(cursor);
        return face;
    }
}
