/*
 * Adapts SQLiteOpenHelper to a DatabaseCallbacks object. The framework decides when the schema
 * must be created or upgraded, and this class forwards those calls together with the Context it
 * was built with.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one named database file at a given version and hands its create and upgrade calls to a
 * DatabaseCallbacks owner.
 */
public class SqlHelper extends SQLiteOpenHelper {
    public final Context context;
    public final DatabaseCallbacks callbacks;

    public SqlHelper(Context context, String name, int version, DatabaseCallbacks callbacks) {
        // A null factory gives the default cursors. SQLiteOpenHelper rejects a version below 1,
        // and its default downgrade handling fails when the stored version is higher than this
        // one.
        super(context, name, null, version);
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Returns the open database, opening it on first use. Both forms share one connection once it
     * has been opened for writing.
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        return writable ? getWritableDatabase() : getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema version yet.
        callbacks.onCreate(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is below the one passed to the constructor; the callbacks
        // receive both versions to migrate between them.
        callbacks.onUpgrade(db, oldVersion, newVersion, context);
    }
}
