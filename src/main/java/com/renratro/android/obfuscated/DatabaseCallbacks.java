package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Receives the create and upgrade calls of a SqlHelper, together with the helper's context, so
 * the owner of a database keeps its schema next to the code that uses it.
 */
public interface DatabaseCallbacks {

    /**
     * Runs inside the helper's transaction when the database file is first created.
     */
    void onCreate(SQLiteDatabase db, Context context);

    /**
     * Runs inside the helper's transaction when the stored version is older than the helper's.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context);
}
