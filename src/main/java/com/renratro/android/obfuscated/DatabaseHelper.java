/*
 * Extends SqlHelper only to hook onOpen, so every connection it opens also gets the file database
 * attached.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A SqlHelper whose connection also sees the file records: each time the database opens, the
 * FileDatabase file is attached to it as FileDb, so queries can join FileDb.File with the tables
 * of this database.
 */
public class DatabaseHelper extends SqlHelper {

    public DatabaseHelper(Context context, String name, int version, DatabaseCallbacks callbacks) {
        super(context, name, version, callbacks);
    }

    /**
     * Runs after any create or upgrade, outside their transaction, where SQLite allows ATTACH.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // The superclass onOpen runs first. The path comes from the FileDatabase singleton and is
        // bound as a parameter rather than pasted into the SQL.
        super.onOpen(db);
        String fileDbPath = FileDatabase.getInstance(context).getDatabaseFile().getAbsolutePath();
        db.execSQL("ATTACH DATABASE ? AS FileDb", new Object[]{fileDbPath});
    }
}
