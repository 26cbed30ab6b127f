/*
 * A lazily created singleton that builds a DatabaseHelper for "PeopleDatabase" at version 1 and
 * passes itself as that helper's callbacks, so the helper's create and upgrade steps run the table
 * setup below.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the people database: the PersonaTable of named people and the FaceTable of the faces found
 * for them in each file. Its helper attaches the file records as FileDb, and ExploreDao runs the
 * explore, search and people queries on that connection.
 */
public class DatabaseProvider implements DatabaseCallbacks {
    public static final String DATABASE_NAME = "PeopleDatabase";
    public static final int DATABASE_VERSION = 1;

    /**
     * Lazily created single shared instance; only getInstance assigns it, under the class lock.
     */
    public static DatabaseProvider instance;
    public final DatabaseHelper databaseHelper;

    public DatabaseProvider() {
        // The application context comes from ServiceLocator2 under "AppContext", so it has to be
        // registered there before the first getInstance call.
        Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
        databaseHelper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, this);
    }

    public static synchronized DatabaseProvider getInstance() {
        if (instance == null) {
            instance = new DatabaseProvider();
        }
        return instance;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, Context context) {
        new PersonaDatabase("FileDb").createTable(db);
        // One row per person and file. FileId is the cloud file id, which ExploreDao joins with
        // FileDb.File.MediaFile. Operation and State hold PersonaOperation and PersonaStatus codes,
        // as in PersonaTable.
        db.execSQL("CREATE TABLE IF NOT EXISTS FaceTable ("
                + "PersonaId TEXT NOT NULL, "
                + "FileId TEXT NOT NULL, "
                + "FaceBounds TEXT DEFAULT NULL, "
                + "Operation INTEGER DEFAULT 0, "
                + "State INTEGER DEFAULT 0, "
                + "PRIMARY KEY (PersonaId, FileId));");
        // The primary key starts with PersonaId, so it cannot serve lookups by FileId alone; this
        // index covers those.
        db.execSQL("CREATE INDEX IF NOT EXISTS FACE_TBL_FILE_ID_IDX ON FaceTable (FileId ASC);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // Upgrading reruns the create steps. FaceTable and its index use IF NOT EXISTS, so
        // rerunning them leaves an existing FaceTable as it was.
        onCreate(db, context);
    }
}
